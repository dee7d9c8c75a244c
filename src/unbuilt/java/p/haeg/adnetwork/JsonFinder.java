/*
 * Walks an object graph by reflection to find JSONObject values that have at least a minimum
 * number of keys and every required key. The walk goes through plain fields, weak and atomic
 * references, proxy invocation handlers, collections, map values and object arrays.
 * searchJsonObject stops at the first match and records the field steps it took in a FieldPath.
 * findCachedJsonObject stores that path in the shared cache for each PlayerType, so later calls
 * try CacheAccess before searching again. collectJsonObjects instead gathers every match into a
 * set. Each entry point creates its own VisitedSet and, by default, uses a minimum size of 0 and a
 * maximum depth of 50.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class JsonFinder {
    /**
     * Created once when the class is initialised and shared by all callers; findCachedJsonObject
     * both reads and writes it, keyed by PlayerType.
     */
    public static final FieldCache cache = new FieldCache(AppSettings.INSTANCE.getCacheConfig(), PlayerType.getCacheableTypes());

    /**
     * Returns every match found under object, or an empty set when object is null or a field
     * cannot be accessed. A null minSize means no size limit and a null maxDepth means 50.
     */
    public static Set<JSONObject> findJsonObjects(Object object, Integer minSize, String[] requiredKeys, Integer maxDepth) {
        if (object == null) return new HashSet<>();
        try {
            int maxDep = maxDepth != null ? maxDepth : 50;
            VisitedSet<Object> visited = new VisitedSet<>(2000);
            // The accumulator starts empty and is filled in place by the recursion, which is why
            // the value it returns can be used directly.
            Set<JSONObject> accumulator = collectJsonObjects(object, minSize != null ? minSize : 0, requiredKeys, visited, new HashSet<>(), maxDep, 0);
            visited.clear();
            return accumulator;
        } catch (IllegalAccessException e) {
            return new HashSet<>();
        }
    }

    /**
     * Tries the cached path for this type first and returns its result when CacheAccess reports
     * success. Otherwise, including when the cached path no longer leads to a match, it runs a
     * full search, stores the new path for the type on success and returns the match. It returns
     * null when adObject is null, nothing matches or a field cannot be accessed.
     */
    public static JSONObject findCachedJsonObject(PlayerType type, Object adObject, Integer minSize, String[] requiredKeys, Integer maxDepth) {
        if (adObject == null) {
            return null;
        }
        VisitedSet<Object> visited = new VisitedSet<>(2000);
        if (cache.hasCachedPath(type)) {
            final AdResult2 result = CacheAccess.getFromCache(type, JSONObject.class, adObject, cache, null, true);
            if (result.isSuccess()) {
                return (JSONObject) result.getOriginal();
            }
        }
        // Starts empty; searchJsonObject pushes one step for each field it descends through and
        // pops it on a dead end, so after a match the path holds the chain from adObject to the
        // JSONObject.
        FieldPath<CachedField> path = new FieldPath<>();
        try {
            int minLen = minSize != null ? minSize : 0;
            SearchResult<JSONObject> searchResult = searchJsonObject(adObject, minLen, requiredKeys, visited, path, "", maxDepth != null ? maxDepth : 50, 0);
            if (searchResult == null) return null;
            cache.putPath(type, path);
            return searchResult.getValue();
        } catch (IllegalAccessException ignored) {
            return null;
        } finally {
            visited.clear();
        }
    }


    /**
     * A depth-first search that returns the first match in field order. Each failing call pops
     * exactly one path entry, which balances the entry its caller pushed before recursing. When a
     * match is found, the field that held it is pushed as the final step, and fieldOrigin grows by
     * "." plus the field name at each level; for example, a match in field "json" of the object in
     * field "response" of the root reports ".response.json".
     */
    public static SearchResult<JSONObject> searchJsonObject(Object object, int minSize, String[] requiredKeys, VisitedSet<Object> visited, FieldPath<CachedField> path, String fieldOrigin, int maxDepth, int currentDepth) throws java.lang.IllegalAccessException {
        // The field filter depends on currentDepth, so which fields are read can differ from level
        // to level.
        Field[] fields = ReflectUtils.getFields(object, true, ReflectUtils.getFieldFilter(currentDepth));
        if (fields.length < 1) {
            path.pop();
            return null;
        }
        // Objects whose class is in a package starting with either prefix are not searched; they
        // are treated as a dead end, with the same pop as an object that has no fields.
        if (object.getClass().getPackage() != null && (object.getClass().getPackage().getName().startsWith("com.mibefen") || object.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            path.pop();
            return null;
        }

        for (Field field : fields) {
            Object subObj = ReflectUtils.getFieldValue(object, field);
            // Null values and enum constants cannot hold a match and are passed over.
            if (subObj == null || subObj.getClass().isEnum()) continue;
            try {

                //finish if already visited
                if (visited.contains(subObj)) {
                    continue;
                }

                // Strings are skipped before anything else, so they are never reflected into.
                if (ClassUtils.isSubclassOf(subObj.getClass(), String.class)) {
                    continue;
                }

                //check is json object
                if (subObj instanceof JSONObject) {
                    JSONObject json = (JSONObject) subObj;
                    if (matchesJson(json, minSize, requiredKeys)) {
                        path.push(new CachedField(field, CachedFieldType.REGULAR));
                        return new SearchResult<>(json, fieldOrigin + "." + field.getName(), subObj, currentDepth);
                    }
                    continue;
                }

                if (ReflectUtils.isSkippable(subObj)) {
                    continue;
                }

                // A referent that is a JSONObject is tested directly. Any other referent is
                // searched one level deeper behind a WEAKREFERENCE step.
                if (subObj instanceof WeakReference) {
                    if (((WeakReference) subObj).get() instanceof JSONObject) {
                        JSONObject json = (JSONObject) ((WeakReference<?>) subObj).get();
                        if (matchesJson(json, minSize, requiredKeys)) {
                            path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                            return new SearchResult<>(json, fieldOrigin + "." + field.getName(), subObj, currentDepth);
                        }
                        continue;
                    }
                    // Recursion happens only while currentDepth + 1 is below maxDepth; with
                    // maxDepth 50 the deepest object searched is at depth 49, although values held
                    // directly in its fields are still tested.
                    if (currentDepth + 1 >= maxDepth) {
                        continue;
                    }
                    path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                    SearchResult<JSONObject> foundByVisited = searchJsonObject(((WeakReference<?>) subObj).get(), minSize, requiredKeys, visited, path, fieldOrigin + "." + field.getName(), maxDepth, currentDepth + 1);
                    if (foundByVisited != null) {
                        return foundByVisited;
                    }
                    continue;
                }

                // Handled the same way as a weak reference, but recorded as an ATOMICREFERENCE
                // step.
                if (subObj instanceof AtomicReference) {
                    if (((AtomicReference<?>) subObj).get() instanceof JSONObject) {
                        JSONObject json = (JSONObject) ((AtomicReference<?>) subObj).get();
                        if (matchesJson(json, minSize, requiredKeys)) {
                            path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                            return new SearchResult<>(json, fieldOrigin + "." + field.getName(), subObj, currentDepth);
                        }
                        continue;
                    }
                    if (currentDepth + 1 >= maxDepth) {
                        continue;
                    }
                    path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                    SearchResult<JSONObject> foundByVisited = searchJsonObject(((AtomicReference<?>) subObj).get(), minSize, requiredKeys, visited, path, fieldOrigin + "." + field.getName(), maxDepth, currentDepth + 1);
                    if (foundByVisited != null) {
                        return foundByVisited;
                    }
                    continue;
                }

                // For a proxy, the fields of its InvocationHandler are searched rather than those
                // of the proxy object, recorded as a PROXY step.
                if (subObj instanceof Proxy) {
                    InvocationHandler handler = Proxy.getInvocationHandler(subObj);
                    if (currentDepth + 1 >= maxDepth) {
                        continue;
                    }
                    path.push(new CachedField(field, CachedFieldType.PROXY));
                    SearchResult<JSONObject> foundByVisited = searchJsonObject(handler, minSize, requiredKeys, visited, path, fieldOrigin + "." + field.getName(), maxDepth, currentDepth + 1);
                    if (foundByVisited != null) {
                        return foundByVisited;
                    }
                    continue;
                }

                // Items that are JSONObject values are tested directly, and other non-null items
                // are searched one level deeper. Each step records the field and the COLLECTION
                // kind but not the item's position.
                if (subObj instanceof Collection) {
                    if (((Collection<?>) subObj).isEmpty()) {
                        continue;
                    }
                    // If the previous step already entered a collection through this same field,
                    // as happens when an item has the same field as its parent, the collection is
                    // not entered again, which ends chains of self-similar nesting.
                    if (!path.isEmpty() && path.lastElement().getType() == CachedFieldType.COLLECTION && path.lastElement().getField().equals(field)) {
                        continue;
                    }
                    for (Object item : (Collection<?>) subObj) {
                        if (item instanceof JSONObject) {
                            if (matchesJson((JSONObject) item, minSize, requiredKeys)) {
                                path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                return new SearchResult<>((JSONObject) item, fieldOrigin + "." + field.getName(), subObj, currentDepth);
                            }
                            continue;
                        }
                        if (item == null) {
                            continue;
                        }
                        if (currentDepth + 1 >= maxDepth) {
                            continue;
                        }
                        path.push(new CachedField(field, CachedFieldType.COLLECTION));
                        // The collection is marked visited only once an item is recursed into, so
                        // a collection whose items are all JSONObject values or nulls can be
                        // scanned again from another field.
                        visited.add(subObj);
                        SearchResult<JSONObject> foundByVisited = searchJsonObject(item, minSize, requiredKeys, visited, path, fieldOrigin + "." + field.getName(), maxDepth, currentDepth + 1);
                        if (foundByVisited != null) {
                            return foundByVisited;
                        }
                    }
                    continue;
                }

                // Only values are searched; keys are never examined. MAP_KEY in the guard below
                // therefore only matters for paths pushed elsewhere.
                if (subObj instanceof Map) {
                    if (!path.isEmpty() && (path.lastElement().getType() == CachedFieldType.MAP_KEY || path.lastElement().getType() == CachedFieldType.MAP_VALUE) && path.lastElement().getField().equals(field)) {
                        continue;
                    }
                    try {
                        Map<?, ?> map = (Map<?, ?>) subObj;
                        // Iterating a map that another thread changes can throw
                        // ConcurrentModificationException, which is caught below rather than
                        // ending the whole search.
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            if (entry.getValue() instanceof JSONObject) {
                                if (matchesJson((JSONObject) entry.getValue(), minSize, requiredKeys)) {
                                    path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                    return new SearchResult<>((JSONObject) entry.getValue(), fieldOrigin + "." + field.getName(), subObj, currentDepth);
                                }
                                continue;
                            }
                            if (entry.getValue() == null) {
                                continue;
                            }
                            if (currentDepth + 1 >= maxDepth) {
                                continue;
                            }
                            visited.add(subObj);
                            path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                            SearchResult<JSONObject> foundByVisited = searchJsonObject(entry.getValue(), minSize, requiredKeys, visited, path, fieldOrigin + "." + field.getName(), maxDepth, currentDepth + 1);
                            if (foundByVisited != null)
                                return foundByVisited;
                        }
                        continue;
                    } catch (ConcurrentModificationException e) {
                        ErrorLogger.log(e);
                    }
                    // after a concurrent modification the map is searched like a regular object below
                }

                // Object arrays follow the same rules as collections, using OBJECT_ARRAY steps;
                // arrays of primitives are not Object[] and reach the plain-object branch instead.
                if (subObj instanceof Object[]) {
                    if (((Object[]) subObj).length < 1) {
                        continue;
                    }
                    if (!path.isEmpty() && path.lastElement().getType() == CachedFieldType.OBJECT_ARRAY && path.lastElement().getField().equals(field)) {
                        continue;
                    }
                    for (Object item : (Object[]) subObj) {
                        if (item instanceof JSONObject) {
                            if (matchesJson((JSONObject) item, minSize, requiredKeys)) {
                                path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                return new SearchResult<>((JSONObject) item, fieldOrigin + "." + field.getName(), subObj, currentDepth);
                            }
                            continue;
                        }
                        if (item == null) {
                            continue;
                        }
                        if (currentDepth + 1 >= maxDepth) {
                            continue;
                        }
                        path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                        visited.add(subObj);
                        SearchResult<JSONObject> foundByVisited = searchJsonObject(item, minSize, requiredKeys, visited, path, fieldOrigin + "." + field.getName(), maxDepth, currentDepth + 1);
                        if (foundByVisited != null) {
                            return foundByVisited;
                        }
                    }
                    continue;
                }

                // Any other object is marked visited, recorded as a REGULAR step and searched one
                // level deeper, subject to the same depth limit as the other branches.
                if (currentDepth + 1 >= maxDepth) {
                    continue;
                }
                visited.add(subObj);
                path.push(new CachedField(field, CachedFieldType.REGULAR));
                SearchResult<JSONObject> foundByVisited = searchJsonObject(subObj, minSize, requiredKeys, visited, path, fieldOrigin + "." + field.getName(), maxDepth, currentDepth + 1);
                if (foundByVisited != null) {
                    return foundByVisited;
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
        // No field led to a match, so this level's step is removed before returning null to the
        // caller.
        path.pop();
        return null;
    }

    /**
     * Example: with minSize 2 and requiredKeys ["a"], {"a":1} fails on size, {"b":1,"c":2} fails
     * on the key, and {"a":1,"b":2} matches. A null or empty requiredKeys leaves only the size
     * test, and has() also counts keys whose value is JSONObject.NULL.
     */
    public static boolean matchesJson(JSONObject json, int minSize, String[] requiredKeys) {
        if (json == null) {
            return false;
        }
        if (json.length() < minSize) {
            return false;
        }
        if (requiredKeys == null) {
            return true;
        }
        for (String key : requiredKeys) {
            if (!json.has(key))
                return false;
        }
        return true;
    }


    /**
     * Returns the first match without reading or writing the cache, or null when object is null,
     * nothing matches or a field cannot be accessed.
     */
    public static JSONObject findJsonObject(Object object, Integer minSize, String[] requiredKeys, Integer maxDepth) {
        if (object == null) return null;

        VisitedSet<Object> visited = new VisitedSet<>(2000);
        try {
            int minLen = minSize != null ? minSize : 0;
            // As in findCachedJsonObject, a null maxDepth defaults to 50 here, but the found path
            // is discarded.
            SearchResult<JSONObject> searchResult = searchJsonObject(object, minLen, requiredKeys, visited, new FieldPath<>(), "", maxDepth != null ? maxDepth : 50, 0);
            if (searchResult == null) return null;
            return searchResult.getValue();
        } catch (IllegalAccessException e) {
            return null;
        } finally {
            visited.clear();
        }
    }

    /**
     * Unlike searchJsonObject, this keeps going after a match, records no path and relies on its
     * callers never passing a null subObj. It does not special-case AtomicReference, and a weak
     * reference whose referent is not a JSONObject is treated as a plain object. The return value
     * of the recursive calls is ignored because every match goes into the shared accumulator.
     */
    public static Set<JSONObject> collectJsonObjects(Object subObj, Integer minSize, String[] requiredKeys, VisitedSet<Object> visited, HashSet<JSONObject> accumulator, Integer maxDepth, int currentDepth) throws IllegalAccessException {
        // Depth is tested on entry rather than before recursing, so with maxDepth 50 objects at
        // depths 0 to 50 are scanned, one level more than searchJsonObject reaches. A deeper
        // object only has its class recorded in visited.
        if (currentDepth > maxDepth) {
            visited.addClass(subObj.getClass());
            return accumulator;
        }

        Field[] fields = ReflectUtils.getFields(subObj, true, ReflectUtils.getFieldFilter(currentDepth));
        if (fields.length < 1) {
            return accumulator;
        }

        if (subObj.getClass().getPackage() != null && (subObj.getClass().getPackage().getName().startsWith("com.mibefen") || subObj.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            return accumulator;
        }
        for (Field field : fields) {
            Object fieldVal = ReflectUtils.getFieldValue(subObj, field);
            if (fieldVal != null) {
                try {

                    //finish if already visited
                    if (visited.contains(fieldVal)) {
                        continue;
                    }

                    if (ClassUtils.isSubclassOf(fieldVal.getClass(), String.class)) {
                        continue;
                    }

                    //check if is json object
                    if (fieldVal instanceof JSONObject) {
                        JSONObject json = (JSONObject) fieldVal;
                        if (matchesJson(json, minSize, requiredKeys)) {
                            accumulator.add(json);
                        }
                        continue;
                    }

                    if (ReflectUtils.isSkippable(fieldVal)) {
                        continue;
                    }

                    //checking proxy
                    if (fieldVal instanceof Proxy) {
                        InvocationHandler handler = Proxy.getInvocationHandler(fieldVal);
                        collectJsonObjects(handler, minSize, requiredKeys, visited, accumulator, maxDepth, currentDepth + 1);
                        continue;
                    }

                    //checking weak reference with json object
                    if (fieldVal instanceof WeakReference) {
                        if (((WeakReference) fieldVal).get() instanceof JSONObject) {
                            JSONObject json = (JSONObject) ((WeakReference<?>) fieldVal).get();
                            if (matchesJson(json, minSize, requiredKeys)) {
                                accumulator.add(json);
                            }
                            continue;
                        }
                    }


                    //checking collection
                    if (fieldVal instanceof Collection) {
                        // A collection with more than 30 items is marked visited and never
                        // scanned, so it is also skipped when reached through any other field; for
                        // example, a list of 31 items holding a match yields nothing.
                        if (((Collection<?>) fieldVal).size() > 30) {
                            visited.add(fieldVal);
                            continue;
                        }

                        for (Object item : (Collection<?>) fieldVal) {
                            if (item instanceof JSONObject) {
                                if (matchesJson((JSONObject) item, minSize, requiredKeys)) {
                                    accumulator.add((JSONObject) item);
                                }
                                continue;
                            }
                            if (item == null) {
                                continue;
                            }
                            visited.add(fieldVal);
                            collectJsonObjects(item, minSize, requiredKeys, visited, accumulator, maxDepth, currentDepth + 1);
                        }
                        continue;
                    }

                    //checking map
                    if (fieldVal instanceof Map) {
                        try {
                            // The same 30-entry limit applies to maps, which is checked inside the
                            // try so that a concurrent change during size() is also caught.
                            if (((Map) fieldVal).size() > 30) {
                                visited.add(fieldVal);
                                continue;
                            }

                            Map<?, ?> map = (Map<?, ?>) fieldVal;
                            for (Map.Entry<?, ?> entry : map.entrySet()) {
                                if (entry.getValue() == null) {
                                    continue;
                                }
                                if (entry.getValue() instanceof JSONObject) {
                                    if (matchesJson((JSONObject) entry.getValue(), minSize, requiredKeys)) {
                                        accumulator.add((JSONObject) entry.getValue());
                                    }
                                    continue;
                                }
                                visited.add(fieldVal);
                                collectJsonObjects(entry.getValue(), minSize, requiredKeys, visited, accumulator, maxDepth, currentDepth + 1);
                            }
                            continue;
                        } catch (ConcurrentModificationException e) {
                            ErrorLogger.log(e);
                        }
                        // after a concurrent modification the map is scanned like a regular object below
                    }


                    //checking object array
                    if (fieldVal instanceof Object[]) {
                        // The same 30-element limit applies to object arrays.
                        if (((Object[]) fieldVal).length > 30) {
                            visited.add(fieldVal);
                            continue;
                        }
                        for (Object item : (Object[]) fieldVal) {
                            if (item instanceof JSONObject) {
                                if (matchesJson((JSONObject) item, minSize, requiredKeys)) {
                                    accumulator.add((JSONObject) item);
                                }
                                continue;
                            }
                            if (item == null) {
                                continue;
                            }
                            visited.add(fieldVal);
                            collectJsonObjects(item, minSize, requiredKeys, visited, accumulator, maxDepth, currentDepth + 1);
                        }
                        continue;
                    }

                    //other case
                    visited.add(fieldVal);
                    collectJsonObjects(fieldVal, minSize, requiredKeys, visited, accumulator, maxDepth, currentDepth + 1);

                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return accumulator;
    }

    // intentionally empty
    public static void init() {
    }

}
