package p.haeg.adnetwork;

import android.view.View;
import android.view.ViewGroup;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;
import com.ironsource.mediationsdk.AbstractAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reflection-based searches through object graphs: finding values of a given type, objects holding
 * a field or method of a given name, and adapters by provider name. Found field paths can be cached
 * per player type, and lookups can also run asynchronously.
 */
public class ObjectSearch {

    // Instance of FieldCache
    public static final FieldCache cache = new FieldCache(AppSettings.INSTANCE.getCacheSize(), PlayerType.defaultPlayerType());

    /**
     * Finds an instance of the specified class type within the input object.
     *
     * @param playerType The type of AD network player.
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @param <T> The type of the class.
     * @return The found instance of the specified class type, or null if not found.
     */
    public static <T> T findValue(PlayerType playerType, Class<T> clazz, Object input, Integer depth) {
        // Delegates with ignoreVisited false. Depth must be non-null because it is unboxed to an
        // int.
        return findOfTypeChecked(playerType, clazz, input, depth, false);
    }

    /**
     * Searches for an object of the specified class type within the input object.
     *
     * @param playerType The type of AD network player.
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @param <T> The type of the class.
     * @return A SearchResult object containing the found object and its path, or null if not found.
     */
    public static <T> SearchResult<T> findResult(PlayerType playerType, Class<T> clazz, Object input, Integer depth) {
        // SearchResult values from a fresh walk carry the dotted field path, for example ".a.b"
        // for input.a.b.
        if (input == null)
            return null;
        // A fresh visited set per call keeps searches from sharing state. With a limit of 2000
        // classes per search.
        VisitedSet<Class<?>> visited = new VisitedSet<>(2000);
        if (cache.contains(playerType)) {
            var check = CacheAccess.lookup(playerType, clazz, input, cache, null,false);
            if(check.isSuccess()) {
                return new SearchResult<>((T) check.getOriginal(), "", check.getValue(), cache.get(playerType).size());
            }
        }
        FieldPath<CachedField> fieldMap = new FieldPath<>();
        // The cast is unchecked; the walk only returns values that passed clazz.isInstance.
        var result = (SearchResult<T>) searchFieldsOfType(clazz, input, visited, new HashSet<>(),fieldMap, "", depth, 0, false);
        visited.clear();
        if(result != null) {
            // The cache is written only when a match is found; a null result leaves any previous
            // entry untouched.
            cache.put(playerType, fieldMap);
        }
        return result;
    }

    /**
     * Asynchronously finds an object of the specified class type within the input object.
     *
     * @param playerType The type of AD network player.
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @param callback The callback to handle the found object.
     * @param <T> The type of the class.
     */
    public static <T> void findAsync(PlayerType playerType, Class<T> clazz, Object input, Integer depth, ResultCallback<T> callback) {
        // The search runs on the shared task executor, and its result, possibly null, is handed to
        // the callback.
        TaskExecutor.getInstance().execute(new SearchTask(() -> findOfType(playerType, clazz, input, depth)), callback);
    }

    /**
     * Finds an object by method name within the input object.
     *
     * @param name The method name to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @return The found object, or null if not found.
     */
    public static Object findByMethodName(String name, Object input, Integer depth) {
        if (input == null)
            return null;
        VisitedSet<Class<?>> visited = new VisitedSet<>(2000);
        // A null depth defaults to 50 levels.
        SearchResult<Object> result = searchByMethodName(name, input, visited, new HashSet<>(), "", depth != null ? depth : 50, 0, false);
        visited.clear();
        return result != null ? result.getValue() : null;
     }

    /**
     * Finds an object of the specified class type within the input object, skipping certain class types.
     *
     * @param playerType The type of AD network player.
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param skipClasses The class types to skip.
     * @param depth The maximum depth to search.
     * @param <T> The type of the class.
     * @return The found object, or null if not found.
     */
    public static <T> T findOfTypeSkipping(PlayerType playerType, Class<T> clazz, Object input, Class<?>[] skipClasses, Integer depth) {
        if (input == null)
            return null;
        // An input that already is of the wanted type is returned without touching the cache or
        // walking fields.
        if (clazz.isInstance(input)) {
            return clazz.cast(input);
        }
        VisitedSet<Class<?>> visited = new VisitedSet<>(2000);
        if (cache.contains(playerType)) {
            var check = CacheAccess.lookup(playerType, clazz, input, cache, null,false);
            if(check.isSuccess())
                return (T) check.getOriginal();
        }
        // The skipped classes are added to visited before the walk, so fields of those classes are
        // passed over like already visited ones.
        visited.add(skipClasses);
        FieldPath<CachedField> fieldList = new FieldPath<>();
        SearchResult result = searchFieldsOfType(clazz, input, visited, new HashSet<>(), fieldList, "", depth != null ? depth : 50, 0, false);
        visited.clear();
        if(result != null) {
            cache.put(playerType, fieldList);
            // The match comes from a walk that checked clazz.isInstance, so the unchecked cast
            // holds.
            return (T) result.getValue();
        }
        return null;
    }

    /**
     * Searches for an object by method name within the input object, considering depth and visited sets.
     *
     * @param name The method name to find.
     * @param input The input object to search within.
     * @param visited The set of visited classes.
     * @param seen The set of seen classes.
     * @param path The current search path.
     * @param maxDepth The maximum depth to search.
     * @param currentDepth The current search depth.
     * @param ignoreVisited Whether to skip the check for already visited classes.
     * @return A SearchResult object containing the found object and its path, or null if not found.
     */
    public static SearchResult<Object> searchByMethodName(String name, Object input, VisitedSet<Class<?>> visited, HashSet<Class<?>> seen, String path, int maxDepth, int currentDepth, boolean ignoreVisited) {
        // The depth limit is checked before anything else. The depth limit is inclusive: maxDepth
        // 2 allows depths 0, 1 and 2. The class that hit the limit is reported to the visited set.
        if (currentDepth > maxDepth) {
            visited.markLimit(input.getClass());
            return null;
        }
        // Objects from either package prefix are never inspected, including their own methods.
        if (input.getClass().getPackage() != null && (input.getClass().getPackage().getName().startsWith("com.mibefen") || input.getClass().getPackage().getName().startsWith("p.haeg.w")))
            return null;

        try {
            // getMethods lists only public methods, including inherited ones. A name match returns
            // the object that declares or inherits the method, not a method result.
            Method[] methods = input.getClass().getMethods();
            for (Method method : methods) {
                if (method.getName().equals(name)) {
                    return new SearchResult<>(input, path, input, currentDepth);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Fields are filtered by the current depth, so deeper levels may expose fewer fields.
        Field[] fields = ReflectUtils.getFields(input, false, ReflectUtils.getFieldFilter(currentDepth));
        // An object with no readable fields ends this branch with no match.
        if (fields.length < 1)
            return null;
        for (Field field : fields) {
            Object fieldValue = ReflectUtils.getFieldValue(input, field);
            if (fieldValue != null) {
                try {
                    if (!ignoreVisited && visited.contains(fieldValue.getClass()) && !seen.contains(fieldValue.getClass())) {
                        continue;
                    }
                    if (ReflectUtils.isSkippable(fieldValue))
                        continue;
                    // Proxies are searched through their InvocationHandler, so a method on the
                    // proxy's interfaces is not matched here.
                    if (fieldValue instanceof Proxy) {
                        InvocationHandler handler = Proxy.getInvocationHandler(fieldValue);
                        SearchResult<Object> result = searchByMethodName(name, handler, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                        if (result != null)
                            return result;
                    }
                    else if (fieldValue instanceof Collection<?>) {
                        if (((Collection) fieldValue).isEmpty())
                            continue;
                        for (Object obj : ((Collection) fieldValue)) {
                            // Elements equal to the object being searched are skipped, so a
                            // collection that holds its owner does not recurse straight back into
                            // it.
                            if (obj != null && !obj.equals(input)) {
                                visited.add(obj.getClass());
                                SearchResult<Object> result = searchByMethodName(name, obj, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                if (result != null)
                                    return result;
                            }
                        }
                    }
                    else if (fieldValue instanceof Map<?, ?>) {
                        try {
                            for (Map.Entry entry : ((Map<?, ?>) fieldValue).entrySet()) {
                                // A null key skips the whole entry, including its value, because
                                // the value check sits inside the key branch.
                                if (entry.getKey() != null && !entry.getKey().equals(input)) {
                                    visited.add(entry.getKey().getClass());
                                    SearchResult<Object> result = searchByMethodName(name, entry.getKey(), visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                    if (result != null)
                                        return result;
                                    if (entry.getValue() != null && !entry.getValue().equals(input)) {
                                        visited.add(entry.getValue().getClass());
                                        result = searchByMethodName(name, entry.getValue(), visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                        if (result != null)
                                            return result;
                                    }
                                }
                            }
                        } catch (ConcurrentModificationException cme) {
                            ErrorLogger.log(cme);
                            // Fall back to searching the map as a regular object
                            visited.add(fieldValue.getClass());
                            SearchResult<Object> result = searchByMethodName(name, fieldValue, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                            if (result != null)
                                return result;
                        }
                    }
                    else if (fieldValue instanceof Object[]) {
                        if (((Object[]) fieldValue).length < 1)
                            continue;
                        for (Object obj : (Object[]) fieldValue) {
                            if (obj != null && !obj.equals(input)) {
                                visited.add(obj.getClass());
                                SearchResult<Object> result = searchByMethodName(name, obj, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                if (result != null)
                                    return result;
                            }
                        }
                    } else {
                        visited.add(fieldValue.getClass());
                        SearchResult<Object> result = searchByMethodName(name, fieldValue, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                        if (result != null)
                            return result;
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t);
                }
            }
        }
        return null;
    }


    /**
     * When the cache already holds an entry for this player type, only the cached path is tried. A
     * failed lookup returns null without a field walk. Depth is unboxed, so a null depth fails
     * here, unlike the methods that default to 50.
     */
    public static <T> T findOfTypeChecked(PlayerType playerType, Class<T> clazz, Object input, Integer depth, boolean ignoreVisited) {
        if (input == null)
            return null;
        if (clazz.isInstance(input)) {
            return clazz.cast(input);
        }
        VisitedSet<Class<?>> visited = new VisitedSet<>(2000);
        if (cache.contains(playerType)) {
            // A cache hit returns the lookup's original object directly, without checking it
            // against clazz at this point.
            var check = CacheAccess.lookup(playerType, clazz, input, cache, null,false);
            if(check.isSuccess())
                return (T) check.getOriginal();
        } else {
            FieldPath<CachedField> fieldMap = new FieldPath<>();
            // ignoreVisited is passed only to the top-level call, because the recursion itself
            // always passes false.
            SearchResult result = searchFieldsOfType(clazz, input, visited, new HashSet<>(), fieldMap, "", depth, 0, ignoreVisited);
            visited.clear();
            if (result != null) {
                // The player type's path is stored only after a successful walk, so a failed
                // search never replaces a cached path.
                cache.put(playerType, fieldMap);
                return (T) result.getValue();
            }
        }
        return null;
    }

    /**
     * Finds an instance of the specified class type within the input object.
     *
     * @param playerType The type of AD network player.
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @param <T> The type of the class.
     * @return The found instance of the specified class type, or null if not found.
     */
    public static <T> T findOfType(PlayerType playerType, Class<T> clazz, Object input, Integer depth) {
        // Unlike findOfTypeChecked, a cache miss or failed lookup here still falls back to a full
        // field walk.
        if (input == null)
            return null;
        if (clazz.isInstance(input)) {
            return clazz.cast(input);
        }
        VisitedSet<Class<?>> visited = new VisitedSet<>(2000);
        if (cache.contains(playerType)) {
            var check = CacheAccess.lookup(playerType, clazz, input, cache, null,false);
            if (check.isSuccess()) {
                return (T) check.getOriginal();
            }
        }
        FieldPath<CachedField> fieldMap = new FieldPath<>();
        // Depth is unboxed into an int, so a null depth fails here.
        SearchResult result = searchFieldsOfType(clazz, input, visited, new HashSet<>(), fieldMap, "", depth, 0, false);
        visited.clear();
        if (result != null) {
            // The recorded field path for this player type replaces the cached one so later
            // lookups can follow it directly.
            cache.put(playerType, fieldMap);
            return (T) result.getValue();
        }
        return null;
    }

    /**
     * Searches for fields of the specified class type within the input object, considering depth and visited sets.
     *
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param visited The set of visited classes.
     * @param seen The set of seen classes.
     * @param fields The current search path.
     * @param path The current path.
     * @param maxDepth The maximum depth to search.
     * @param currentDepth The current search depth.
     * @param ignoreVisited Whether to skip the check for already visited classes.
     * @return A SearchResult object containing the found object and its path, or null if not found.
     */
    public static <T> SearchResult<T> searchFieldsOfType(Class<T> clazz, Object input, VisitedSet<Class<?>> visited, HashSet<Class<?>> seen, FieldPath<CachedField> fields, String path, int maxDepth, int currentDepth, boolean ignoreVisited) {
        // Each recursive call pops the FieldPath entry its caller pushed whenever it returns null,
        // here and at every other null return below. A failed branch therefore leaves the stack as
        // it was before the push, and a successful search leaves exactly the chain of fields from
        // the root to the match.
        if (currentDepth > maxDepth) {
            visited.markLimit(input.getClass());
            fields.pop();
            return null;
        }
        // Objects whose class package starts with either prefix are never entered. This keeps the
        // search out of this SDK's own object graph.
        if (input.getClass().getPackage() != null && (input.getClass().getPackage().getName().startsWith("com.mibefen") || input.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            fields.pop();
            return null;
        }
        Field[] fieldList = ReflectUtils.getFields(input, true, ReflectUtils.getFieldFilter(currentDepth));
        if (fieldList.length < 1) {
            fields.pop();
            return null;
        }
        for (Field field : fieldList) {
            Object fieldValue = ReflectUtils.getFieldValue(input, field);
            // Null values, enum constants and excluded values are ignored before the visited
            // check, so they are never added to the visited set.
            if (fieldValue != null && !fieldValue.getClass().isEnum() && !ClassUtils.isExcluded(fieldValue)) {
                try {
                    // Visited is keyed by class, not by instance. Once any object of a class has
                    // been entered, later objects of the same class are skipped. For example, if
                    // two fields both hold a Foo, only the first Foo is searched. Every caller
                    // here passes a fresh empty seen set, so only ignoreVisited lifts this skip,
                    // and only for the top-level object because recursion always passes false.
                    if (!ignoreVisited && visited.contains(fieldValue.getClass()) && !seen.contains(fieldValue.getClass())) {
                        continue;
                    }
                    if (ReflectUtils.isSkippable(fieldValue))
                        continue;
                    // A direct match returns before any recursion, so a field of the wanted type
                    // is found ahead of anything nested inside its siblings.
                    if (clazz.isInstance(fieldValue)) {
                        fields.push(new CachedField(field, CachedFieldType.REGULAR));
                        return new SearchResult<>((T) fieldValue, path + "." + field.getName(), input, currentDepth);
                    }
                    else if (fieldValue instanceof Proxy) {
                        // A dynamic proxy exposes no useful fields of its own, so the search
                        // continues inside its InvocationHandler instead.
                        InvocationHandler handler = Proxy.getInvocationHandler(fieldValue);
                        fields.push(new CachedField(field, CachedFieldType.PROXY));
                        SearchResult result = searchFieldsOfType(clazz, handler, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                        if (result != null)
                            return result;
                        // A proxy is never also walked as a regular object, even when its handler
                        // yields nothing.
                        continue;
                    }
                    // View groups are searched child by child and afterwards as regular objects
                    if (fieldValue instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) fieldValue;
                        if (viewGroup.getChildCount() > 0) {
                            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                                View view = viewGroup.getChildAt(i);
                                if (view != null) {
                                    // One CHILD_VIEW entry is pushed per child. A child whose
                                    // recursive search fails pops its own entry, so only the
                                    // successful child's entry remains.
                                    fields.push(new CachedField(field, CachedFieldType.CHILD_VIEW));
                                    if (clazz.isInstance(view)) {
                                        // On a direct child match the parent recorded in the
                                        // result is the ViewGroup, not the object holding the
                                        // field.
                                        return new SearchResult<>((T) view, path + "." + field.getName(), viewGroup, currentDepth);
                                    }
                                    SearchResult result = searchFieldsOfType(clazz, view, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                    if (result != null)
                                        return result;
                                }
                            }
                        }
                    }
                    if (fieldValue instanceof Collection<?>) {
                        if (((Collection) fieldValue).isEmpty())
                            continue;
                        // A collection field is not walked again when the newest path entry is
                        // already a COLLECTION step through this same field. This keeps a
                        // self-referencing structure from expanding the same collection field
                        // twice in a row.
                        if(fields.isEmpty() || (!(fields.lastElement().getType() == CachedFieldType.COLLECTION && fields.lastElement().getField().equals(field)))) {
                            for (Object obj : ((Collection) fieldValue)) {
                                if (clazz.isInstance(obj)) {
                                    fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                    return new SearchResult<>((T) obj, path + "." + field.getName(), fieldValue, currentDepth);
                                } else if (obj != null && !ClassUtils.isExcluded(obj)) {
                                    if (!obj.equals(input)) {
                                        visited.add(obj.getClass());
                                        fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                        SearchResult result = searchFieldsOfType(clazz, obj, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                        if (result != null)
                                            return result;
                                    }
                                }
                            }
                        }
                    }
                    else if (fieldValue instanceof Map<?, ?>) {
                        // The same guard as for collections, applied to map key and map value
                        // steps through this field.
                        if(fields.isEmpty() || !(fields.lastElement().getType() == CachedFieldType.MAP_KEY || fields.lastElement().getType() == CachedFieldType.MAP_VALUE) || !fields.lastElement().getField().equals(field)) {
                            try {
                                Set entrySet = ((Map<?, ?>) fieldValue).entrySet();
                                for (Object ob : entrySet) {
                                    Map.Entry entry = (Map.Entry) ob;
                                    // A key that is an instance of the target type is returned
                                    // before the key's own fields or the entry's value are looked
                                    // at.
                                    if (clazz.isInstance(entry.getKey())) {
                                        fields.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                        return new SearchResult<>((T) entry.getKey(), path + "." + field.getName(), fieldValue, currentDepth);
                                    }
                                    if (entry.getKey() != null && !ClassUtils.isExcluded(entry.getKey())) {
                                        if (!entry.getKey().equals(input)) {
                                            visited.add(entry.getKey().getClass());
                                            fields.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                            SearchResult result = searchFieldsOfType(clazz, entry.getKey(), visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                            if (result != null)
                                                return result;
                                        }
                                    }
                                    if (entry.getValue() != null && !ClassUtils.isExcluded(entry.getValue())) {
                                        if (!entry.getValue().equals(input)) {
                                            if (clazz.isInstance(entry.getValue())) {
                                                fields.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                                return new SearchResult<>((T) entry.getValue(), path + "." + field.getName(), fieldValue, currentDepth);
                                            }
                                            // handle weird case where value is a collection within the map
                                            else if (entry.getValue() instanceof Collection) {
                                                if (!((Collection) entry.getValue()).isEmpty()) {
                                                    for (Object sub : ((Collection) entry.getValue())) {
                                                        if (clazz.isInstance(sub)) {
                                                            fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                                            return new SearchResult<>((T) sub, path + "." + field.getName(), fieldValue, currentDepth);
                                                        } else if (sub != null && !ClassUtils.isExcluded(sub)) {
                                                            if (!sub.equals(input)) {
                                                                visited.add(sub.getClass());
                                                                fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                                                SearchResult result = searchFieldsOfType(clazz, sub, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                                                if (result != null)
                                                                    return result;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                visited.add(entry.getValue().getClass());
                                                fields.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                                SearchResult result = searchFieldsOfType(clazz, entry.getValue(), visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                                if (result != null)
                                                    return result;
                                            }
                                        }
                                    }
                                }
                            } catch (ConcurrentModificationException cme) {
                                ErrorLogger.log(cme);
                                // Fall back to searching the map as a regular object
                                visited.add(fieldValue.getClass());
                                fields.push(new CachedField(field, CachedFieldType.REGULAR));
                                SearchResult result = searchFieldsOfType(clazz, fieldValue, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                if (result != null)
                                    return result;
                            }
                        }
                    }
                    else if (fieldValue instanceof Object[]) {
                        if (((Object[]) fieldValue).length < 1)
                            continue;
                        // The same guard for object arrays reached again through the same field.
                        if(fields.isEmpty() || (!(fields.lastElement().getType() == CachedFieldType.OBJECT_ARRAY && fields.lastElement().getField().equals(field)))) {
                            for (Object obj : (Object[]) fieldValue) {
                                if (clazz.isInstance(obj)) {
                                    fields.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                    return new SearchResult<>((T) obj, path + "." + field.getName(), fieldValue, currentDepth);
                                } else if (obj != null && !obj.getClass().isEnum()) {
                                    visited.add(obj.getClass());
                                    fields.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                    SearchResult result = searchFieldsOfType(clazz, obj, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                    if (result != null)
                                        return result;
                                }
                            }
                        }
                    }
                    else if (fieldValue instanceof WeakReference && clazz.isInstance(((WeakReference) fieldValue).get())) {
                        fields.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                        return new SearchResult<>((T) ((WeakReference) fieldValue).get(), path + "." + field.getName(), fieldValue, currentDepth);
                    }
                    else if (fieldValue instanceof AtomicReference && clazz.isInstance(((AtomicReference) fieldValue).get())) {
                        fields.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                        return new SearchResult<>((T) ((AtomicReference) fieldValue).get(), path + "." + field.getName(), fieldValue, currentDepth);
                    } else {
                        visited.add(fieldValue.getClass());
                        fields.push(new CachedField(field, CachedFieldType.REGULAR));
                        SearchResult result = searchFieldsOfType(clazz, fieldValue, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                        if (result != null)
                            return result;
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t);
                }
            }
        }
        // Nothing in this object matched, so the entry the caller pushed for this object is
        // removed. Removing this pop would leave stale fields in the cached path.
        fields.pop();
        return null;
    }


    /**
     * Finds an object by field name within the input object.
     *
     * @param name The field name to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @return The found object, or null if not found.
     */
    public static Object findFieldValueByName(String name, Object input, Integer depth) {
        if (input == null)
            return null;
        VisitedSet<Class<?>> visited = new VisitedSet<>(2000);
        // A null depth defaults to 50 levels.
        SearchResult<Object> result = searchFieldsByName(name, input, visited, new HashSet<>(), "", depth != null ? depth : 50, 0, false);
        visited.clear();
        return result != null ? result.getValue() : null;
    }

    /**
     * Searches for fields by name within the input object, considering depth and visited sets.
     *
     * @param name The field name to find.
     * @param input The input object to search within.
     * @param visited The set of visited classes.
     * @param seen The set of seen classes.
     * @param path The current search path.
     * @param maxDepth The maximum depth to search.
     * @param currentDepth The current search depth.
     * @param ignoreVisited Whether to skip the check for already visited classes.
     * @return A SearchResult object containing the found object and its path, or null if not found.
     */
    public static SearchResult<Object> searchFieldsByName(String name, Object input, VisitedSet<Class<?>> visited, HashSet<Class<?>> seen, String path, int maxDepth, int currentDepth, boolean ignoreVisited) {
        if (currentDepth > maxDepth) {
            visited.markLimit(input.getClass());
            return null;
        }
        if (input.getClass().getPackage() != null && (input.getClass().getPackage().getName().startsWith("com.mibefen") || input.getClass().getPackage().getName().startsWith("p.haeg.w")))
            return null;

        Field[] fields = ReflectUtils.getFields(input, false, ReflectUtils.getFieldFilter(currentDepth));
        if (fields.length < 1)
            return null;
        for (Field field : fields) {
            Object fieldValue = ReflectUtils.getFieldValue(input, field);
            if (fieldValue != null) {
                try {
                    // A name match returns the object that holds the field, not the field's value.
                    // Because null values are skipped above, a field holding null never matches.
                    if(name.equals(field.getName())) {
                         return new SearchResult<>(input,path + "." + field.getName(),input, currentDepth);
                    }
                    // The name check comes before the visited check, so a field is matched by name
                    // even when its value's class was already visited.
                    if (!ignoreVisited && visited.contains(fieldValue.getClass()) && !seen.contains(fieldValue.getClass())) {
                        continue;
                    }
                    if (ReflectUtils.isSkippable(fieldValue))
                        continue;
                    if (fieldValue instanceof Proxy) {
                        InvocationHandler handler = Proxy.getInvocationHandler(fieldValue);
                        SearchResult<Object> result = searchFieldsByName(name, handler, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                        if (result != null)
                            return result;
                    }
                    else if (fieldValue instanceof Collection<?>) {
                        if (((Collection) fieldValue).isEmpty())
                            continue;
                        for (Object obj : ((Collection) fieldValue)) {
                            if (obj != null && !obj.equals(input)) {
                                visited.add(obj.getClass());
                                SearchResult<Object> result = searchFieldsByName(name, obj, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                if (result != null)
                                    return result;
                            }
                        }
                    }
                    else if (fieldValue instanceof Map<?, ?>) {
                        try {
                            for (Map.Entry entry : ((Map<?, ?>) fieldValue).entrySet()) {
                                // A null key skips the entry's value too, because the value check
                                // sits inside the key branch.
                                if (entry.getKey() != null && !entry.getKey().equals(input)) {
                                    visited.add(entry.getKey().getClass());
                                    SearchResult<Object> result = searchFieldsByName(name, entry.getKey(), visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                    if (result != null)
                                        return result;
                                    if (entry.getValue() != null && !entry.getValue().equals(input)) {
                                        visited.add(entry.getValue().getClass());
                                        result = searchFieldsByName(name, entry.getValue(), visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                        if (result != null)
                                            return result;
                                    }
                                }
                            }
                        } catch (ConcurrentModificationException cme) {
                            ErrorLogger.log(cme);
                            // Fall back to searching the map as a regular object
                            visited.add(fieldValue.getClass());
                            SearchResult<Object> result = searchFieldsByName(name, fieldValue, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                            if (result != null)
                                return result;
                        }
                    }
                    else if (fieldValue instanceof Object[]) {
                        if (((Object[]) fieldValue).length < 1)
                            continue;
                        for (Object obj : (Object[]) fieldValue) {
                            if (obj != null && !obj.equals(input)) {
                                visited.add(obj.getClass());
                                SearchResult<Object> result = searchFieldsByName(name, obj, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                                if (result != null)
                                    return result;
                            }
                        }
                    } else {
                        visited.add(fieldValue.getClass());
                        SearchResult<Object> result = searchFieldsByName(name, fieldValue, visited, seen, path + "." + field.getName(), maxDepth, currentDepth + 1, false);
                        if (result != null)
                            return result;
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t);
                }
            }
        }
        return null;
    }

    /**
     * Collects all instances of the specified class type within the input object.
     *
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @param <T> The type of the class.
     * @return A set of found instances of the specified class type.
     */
    public static <T> Set<T> collectOfType(Class<T> clazz, Object input, int depth) {
        // Here visited holds object instances rather than classes, so distinct objects of the same
        // class are all searched.
        VisitedSet<Object> visited = new VisitedSet<>(2000);
        try {
            return collectOfTypeRecursive(clazz, input, visited, new HashSet<>(), 0, depth);
        } catch (IllegalAccessException e) {
            return new HashSet<>();
        } finally {
            visited.clear();
        }
    }

    /**
     * Collects all instances of the specified class type within the input object recursively.
     *
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param visited The set of visited objects.
     * @param results The set of collected instances.
     * @param currentDepth The current search depth.
     * @param maxDepth The maximum depth to search.
     * @param <T> The type of the class.
     * @return A set of found instances of the specified class type.
     * @throws IllegalAccessException If access to a field is denied.
     */
    public static <T> Set<T> collectOfTypeRecursive(Class<T> clazz, Object input, VisitedSet<Object> visited, HashSet<T> results, int currentDepth, int maxDepth) throws IllegalAccessException {
        // Past the depth limit the results gathered so far are returned unchanged.
        if (currentDepth > maxDepth) {
            return results;
        }
        Field[] fields = ReflectUtils.getFields(input, true, ReflectUtils.getFieldFilter(currentDepth));
        if (fields.length < 1) {
            return results;
        }
        // This package check runs after the fields are read, so an object from either prefix with
        // no fields returns here earlier through the empty-field check.
        if(input.getClass().getPackage() != null && (input.getClass().getPackage().getName().startsWith("com.mibefen") || input.getClass().getPackage().getName().startsWith("p.haeg.w")))
            return results;
        for (Field field : fields) {
            Object fieldValue = ReflectUtils.getFieldValue(input, field);
            if (fieldValue != null) {
                try {
                    if (visited.contains(fieldValue)) {
                        continue;
                    }
                    if (ClassUtils.isExcluded(fieldValue)) {
                        continue;
                    }
                    if (ReflectUtils.isSkippable(fieldValue))
                        continue;
                    // A match is collected but not searched further, so values of the target type
                    // nested inside a match are not collected.
                    if (clazz.isInstance(fieldValue)) {
                        visited.add(fieldValue);
                        results.add(clazz.cast(fieldValue));
                        continue;
                    }
                    else if(fieldValue instanceof Proxy) {
                        collectOfTypeRecursive(clazz, Proxy.getInvocationHandler(fieldValue), visited, results, currentDepth + 1, maxDepth);
                        continue;
                    }
                    else if(fieldValue instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) fieldValue;
                        if(viewGroup.getChildCount() > 0) {
                            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                                View view = viewGroup.getChildAt(i);
                                if(clazz.isInstance(view)) {
                                    visited.add(view);
                                    results.add(clazz.cast(view));
                                }
                            }
                        }
                    }
                    if (fieldValue instanceof Collection<?>) {
                        // Collections of more than 30 elements are marked visited and skipped
                        // entirely. A collection of 31 elements therefore contributes nothing,
                        // while one of 30 is walked in full.
                        if (((Collection) fieldValue).size() <= 30) {
                            for (Object obj : ((Collection) fieldValue)) {
                                if (clazz.isInstance(obj)) {
                                    visited.add(obj);
                                    results.add(clazz.cast(obj));
                                } else if (obj != null && !ClassUtils.isExcluded(obj)) {
                                    if (!obj.equals(input)) {
                                        visited.add(obj);
                                        collectOfTypeRecursive(clazz, obj, visited, results, currentDepth + 1, maxDepth);
                                    }
                                }
                            }
                        } else {
                            visited.add(fieldValue);
                        }
                    }
                    else if (fieldValue instanceof Map<?, ?>) {
                        try {
                            // Maps follow the same limit of 30 entries as collections.
                            if (((Map<?, ?>) fieldValue).size() <= 30) {
                                Set entrySet = ((Map<?, ?>) fieldValue).entrySet();
                                for (Object ob : entrySet) {
                                    Map.Entry entry = (Map.Entry) ob;
                                    if (clazz.isInstance(entry.getKey())) {
                                        visited.add(entry.getKey());
                                        results.add(clazz.cast(entry.getKey()));
                                    } else if (entry.getKey() != null && !ClassUtils.isExcluded(entry.getKey())) {
                                        if (!entry.getKey().equals(input)) {
                                            visited.add(entry.getKey());
                                            collectOfTypeRecursive(clazz, entry.getKey(), visited, results, currentDepth + 1, maxDepth);
                                        }
                                    }
                                    if (entry.getValue() != null && !ClassUtils.isExcluded(entry.getValue())) {
                                        if (!entry.getValue().equals(input)) {
                                            if (clazz.isInstance(entry.getValue())) {
                                                visited.add(entry.getValue());
                                                results.add(clazz.cast(entry.getValue()));
                                            }
                                            // handle weird case where value is a collection within the map
                                            else if (entry.getValue() instanceof Collection) {
                                                if (!((Collection) entry.getValue()).isEmpty()) {
                                                    for (Object sub : ((Collection) entry.getValue())) {
                                                        if (clazz.isInstance(sub)) {
                                                            visited.add(sub);
                                                            results.add(clazz.cast(sub));
                                                        } else if (sub != null && !ClassUtils.isExcluded(sub)) {
                                                            if (!sub.equals(input)) {
                                                                visited.add(sub);
                                                                collectOfTypeRecursive(clazz, sub, visited, results, currentDepth + 1, maxDepth);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (entry.getValue() != null) {
                                                visited.add(entry.getValue());
                                                collectOfTypeRecursive(clazz, entry.getValue(), visited, results, currentDepth + 1, maxDepth);
                                            }
                                        }
                                    }
                                }
                            } else {
                                visited.add(fieldValue);
                            }
                        } catch (ConcurrentModificationException cme) {
                            ErrorLogger.log(cme);
                            // Fall back to searching the map as a regular object
                            visited.add(fieldValue.getClass());
                            collectOfTypeRecursive(clazz, fieldValue, visited, results, currentDepth + 1, maxDepth);
                        }
                    }
                    else if (fieldValue instanceof Object[]) {
                        // Arrays longer than 30 are marked visited and not walked.
                        if (((Object[]) fieldValue).length > 30) {
                            visited.add(fieldValue);
                        }
                        else {
                            if (((Object[]) fieldValue).length < 1)
                                continue;
                            for (Object obj : (Object[]) fieldValue) {
                                if (clazz.isInstance(obj)) {
                                    visited.add(obj);
                                    results.add(clazz.cast(obj));
                                } else if (obj != null && !obj.getClass().isEnum()) {
                                    visited.add(obj);
                                    collectOfTypeRecursive(clazz, obj, visited, results, currentDepth + 1, maxDepth);
                                }
                            }
                        }
                    }
                    else if (fieldValue instanceof WeakReference && clazz.isInstance(((WeakReference) fieldValue).get())) {
                        visited.add(((WeakReference<?>) fieldValue).get());
                        results.add(clazz.cast(((WeakReference<?>) fieldValue).get()));
                    }
                    else if (fieldValue instanceof AtomicReference && clazz.isInstance(((AtomicReference) fieldValue).get())) {
                        visited.add(((AtomicReference) fieldValue).get());
                        results.add(clazz.cast(((AtomicReference) fieldValue).get()));
                    } else {
                        visited.add(fieldValue.getClass());
                        collectOfTypeRecursive(clazz, fieldValue, visited, results, currentDepth + 1, maxDepth);
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t);
                }
            }
        }
        return results;
    }

    /**
     * Asynchronously finds an instance of the specified class type within the input object.
     *
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @param callback The callback to handle the found object.
     * @param <T> The type of the class.
     */
    public static <T> void findOfTypeAsync(Class<T> clazz, Object input, Integer depth, ResultCallback<T> callback) {
        // The search runs on the shared executor without using the cache, and its result is handed
        // to the callback.
        TaskExecutor.getInstance().execute(new SearchTask(() -> findInstance(clazz, input, depth)), callback);
    }

    /**
     * Finds an instance of the specified class type within the input object.
     *
     * @param clazz The class type to find.
     * @param input The input object to search within.
     * @param depth The maximum depth to search.
     * @param <T> The type of the class.
     * @return The found instance of the specified class type, or null if not found.
     */
    public static <T> T findInstance(Class<T> clazz, Object input, Integer depth) {
        return findInstanceChecked(clazz, input, depth, false);
    }

    public static <T> T findInstanceChecked(Class<T> clazz, Object input, Integer depth, boolean ignoreVisited) {
        if (input == null)
            return null;
        if (clazz.isInstance(input)) {
            return clazz.cast(input);
        }
        VisitedSet<Class<?>> visited = new VisitedSet<>(2000);
        // This walk uses a throwaway FieldPath and no player type, so it never reads or writes the
        // cache. A null depth defaults to 50 levels.
        SearchResult result = searchFieldsOfType(clazz, input, visited, new HashSet<>(), new FieldPath<>(),"", depth != null ? depth : 50, 0, ignoreVisited);
        visited.clear();
        return result != null ? (T) result.getValue() : null;
    }
    /**
     * Finds an AbstractAdapter object by provider name within the input object.
     *
     * @param input The input object to search within.
     * @param providerName The provider name to find.
     * @param depth The maximum depth to search.
     * @return A SearchResult object containing the found object and its path, or null if not found.
     */
    public static SearchResult<AbstractAdapter> findAdapter(Object input, String providerName, int depth) {
        if (input == null) {
            return null;
        }
        VisitedSet<Object> visited = new VisitedSet<>(2000);
        FieldPath<CachedField> fieldList = new FieldPath<>();
        // Visited holds object instances here, so only the exact same object is skipped, not its
        // whole class.
        SearchResult<AbstractAdapter> result = searchAdapter(input, visited, new HashSet<>(), fieldList, "", depth, 0, false, providerName);
        visited.clear();
        // The field path is discarded after the search, so adapter lookups never feed the cache.
        fieldList.clear();
        return result;
    }

    /**
     * Searches for AbstractAdapter objects within the input object, considering depth and visited sets.
     *
     * @param input The input object to search within.
     * @param visited The set of visited objects.
     * @param seen The set of seen classes.
     * @param fields The current search path.
     * @param path The current path.
     * @param maxDepth The maximum depth to search.
     * @param currentDepth The current search depth.
     * @param ignoreVisited Whether to skip the check for already visited objects.
     * @param providerName The provider name to find.
     * @return A SearchResult object containing the found AbstractAdapter and its path, or null if not found.
     */
    public static SearchResult<AbstractAdapter> searchAdapter(Object input, VisitedSet<Object> visited, HashSet<Class<?>> seen, FieldPath<CachedField> fields, String path, int maxDepth, int currentDepth, boolean ignoreVisited, String providerName) {
        // The object that hit the limit is reported, not its class, matching the instance-keyed
        // visited set.
        if (currentDepth > maxDepth) {
            visited.markLimit(input);
            fields.pop();
            return null;
        }
        if (input.getClass().getPackage() != null && (input.getClass().getPackage().getName().startsWith("com.mibefen") || input.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            fields.pop();
            return null;
        }
        Field[] fieldList = ReflectUtils.getFields(input, true, ReflectUtils.getFieldFilter(currentDepth));
        if (fieldList.length < 1) {
            fields.pop();
            return null;
        }
        for (Field field : fieldList) {
            Object fieldValue = ReflectUtils.getFieldValue(input, field);
            if (fieldValue != null && !fieldValue.getClass().isEnum() && !ClassUtils.isExcluded(fieldValue)) {
                try {
                    if (!ignoreVisited && visited.contains(fieldValue) && !seen.contains(fieldValue.getClass())) {
                        continue;
                    }
                    if (ReflectUtils.isSkippable(fieldValue))
                        continue;
                    // An adapter with a different provider name is neither returned nor searched
                    // inside; the loop simply moves on.
                    if (fieldValue instanceof AbstractAdapter) {
                        // The name is compared with equals on the adapter's provider name, so an
                        // adapter returning a null name fails inside the per-field catch.
                        if (((AbstractAdapter) fieldValue).getProviderName().equals(providerName)) {
                            fields.push(new CachedField(field, CachedFieldType.REGULAR));
                            return new SearchResult<>((AbstractAdapter) fieldValue, path + "." + field.getName(), fieldValue, currentDepth);
                        }
                    } else if (fieldValue instanceof Proxy) {
                        InvocationHandler handler = Proxy.getInvocationHandler(fieldValue);
                        fields.push(new CachedField(field, CachedFieldType.PROXY));
                        SearchResult<AbstractAdapter> result = searchAdapter(handler, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                        if (result != null) {
                            return result;
                        }
                    } else if (fieldValue instanceof ViewGroup) {
// View hierarchies are not searched
                    } else if (fieldValue instanceof Collection<?>) {
                        if (((Collection) fieldValue).isEmpty())
                            continue;
                        if (fields.isEmpty() || (!(fields.lastElement().getType() == CachedFieldType.COLLECTION && fields.lastElement().getField().equals(field)))) {
                            for (Object obj : ((Collection) fieldValue)) {
                                if (obj instanceof AbstractAdapter) {
                                    if (((AbstractAdapter) obj).getProviderName().equals(providerName)) {
                                        fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                        return new SearchResult<>((AbstractAdapter) obj, path + "." + field.getName(), fieldValue, currentDepth);
                                    }
                                } else if (obj != null && !ClassUtils.isExcluded(obj)) {
                                    if (!obj.equals(input)) {
                                        visited.add(obj);
                                        fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                        SearchResult<AbstractAdapter> result = searchAdapter(obj, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                                        if (result != null) {
                                            return result;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (fieldValue instanceof Map<?, ?>) {
                        // Same guard as in the type search: a map field reached again through its
                        // own key or value step is not re-iterated.
                        if (fields.isEmpty() || !(fields.lastElement().getType() == CachedFieldType.MAP_KEY || fields.lastElement().getType() == CachedFieldType.MAP_VALUE) || !fields.lastElement().getField().equals(field)) {
                            try {
// Iterate through the entry set of the map
                                Iterator iterator = ((Map<?, ?>) fieldValue).entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
// Check if the key is an AbstractAdapter instance and its provider name matches
                                    if (entry.getKey() instanceof AbstractAdapter) {
                                        if (((AbstractAdapter) entry.getKey()).getProviderName().equals(providerName)) {
// If match found, push field to the stack and return the result
                                            fields.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                            return new SearchResult<>((AbstractAdapter) entry.getKey(), path + "." + field.getName(), fieldValue, currentDepth);
                                        }
// A non-matching adapter key skips the whole entry
                                        continue;
                                    } else if (entry.getKey() != null && !ClassUtils.isExcluded(entry.getKey())) {
                                        if (!entry.getKey().equals(input)) {
                                            visited.add(entry.getKey());
                                            fields.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                            SearchResult<AbstractAdapter> result = searchAdapter(entry.getKey(), visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                                            if (result != null) {
                                                return result;
                                            }
                                        }
                                    }
// Check if the value is an AbstractAdapter instance and its provider name matches
                                    if (entry.getValue() != null && !ClassUtils.isExcluded(entry.getValue())) {
                                        if (!entry.getValue().equals(input)) {
                                            if (entry.getValue() instanceof AbstractAdapter) {
                                                if (((AbstractAdapter) entry.getValue()).getProviderName().equals(providerName)) {
// If match found, push field to the stack and return the result
                                                    fields.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                                    return new SearchResult<>((AbstractAdapter) entry.getValue(), path + "." + field.getName(), fieldValue, currentDepth);
                                                }
                                            } else if (entry.getValue() instanceof Collection) {
                                                if (!((Collection) entry.getValue()).isEmpty()) {
                                                    for (Object sub : ((Collection) entry.getValue())) {
                                                        if (sub instanceof AbstractAdapter) {
                                                            if (((AbstractAdapter) sub).getProviderName().equals(providerName)) {
                                                                fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                                                return new SearchResult<>((AbstractAdapter) sub, path + "." + field.getName(), fieldValue, currentDepth);
                                                            }
                                                        } else if (sub != null && !ClassUtils.isExcluded(sub)) {
                                                            if (!sub.equals(input)) {
                                                                visited.add(sub);
                                                                fields.push(new CachedField(field, CachedFieldType.COLLECTION));
                                                                SearchResult<AbstractAdapter> result = searchAdapter(sub, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                                                                if (result != null) {
                                                                    return result;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                visited.add(entry.getValue());
                                                fields.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                                SearchResult<AbstractAdapter> result = searchAdapter(entry.getValue(), visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                                                if (result != null) {
                                                    return result;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (ConcurrentModificationException cme) {
// Log the exception and search the map as a regular object
                                ErrorLogger.log(cme);
                                visited.add(fieldValue);
                                fields.push(new CachedField(field, CachedFieldType.REGULAR));
                                SearchResult<AbstractAdapter> result = searchAdapter(fieldValue, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                                if (result != null) {
                                    return result;
                                }
                            }
                        }
                    } else if (fieldValue instanceof Object[]) {
                        if (((Object[]) fieldValue).length < 1)
                            continue;
                        if (fields.isEmpty() || (!(fields.lastElement().getType() == CachedFieldType.OBJECT_ARRAY && fields.lastElement().getField().equals(field)))) {
                            for (Object obj : (Object[]) fieldValue) {
                                if (obj instanceof AbstractAdapter) {
                                    if (((AbstractAdapter) obj).getProviderName().equals(providerName)) {
                                        fields.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                        return new SearchResult<>((AbstractAdapter) obj, path + "." + field.getName(), fieldValue, currentDepth);
                                    }
                                } else if (obj != null && !obj.getClass().isEnum()) {
                                    visited.add(obj);
                                    fields.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                    SearchResult<AbstractAdapter> result = searchAdapter(obj, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                                    if (result != null) {
                                        return result;
                                    }
                                }
                            }
                        }
                    } else if (fieldValue instanceof WeakReference && ((WeakReference) fieldValue).get() instanceof AbstractAdapter
                            && ((AbstractAdapter) ((WeakReference) fieldValue).get()).getProviderName().equals(providerName)) {
                        fields.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                        return new SearchResult<>((AbstractAdapter) ((WeakReference) fieldValue).get(), path + "." + field.getName(), fieldValue, currentDepth);
                    } else if (fieldValue instanceof AtomicReference && ((AtomicReference) fieldValue).get() instanceof AbstractAdapter
                            && ((AbstractAdapter) ((AtomicReference) fieldValue).get()).getProviderName().equals(providerName)) {
                        fields.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                        return new SearchResult<>((AbstractAdapter) ((AtomicReference) fieldValue).get(), path + "." + field.getName(), fieldValue, currentDepth);
                    } else {
                        visited.add(fieldValue);
                        fields.push(new CachedField(field, CachedFieldType.REGULAR));
                        SearchResult<AbstractAdapter> result = searchAdapter(fieldValue, visited, seen, fields, path + "." + field.getName(), maxDepth, currentDepth + 1, false, providerName);
                        if (result != null) {
                            return result;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // Removes the entry the caller pushed for this object, keeping the path stack balanced
        // when nothing is found beneath it.
        fields.pop();
        return null;
    }

    public static void noOp() {
    }

}
