/*
 * Walks an object graph by reflection, field by field, looking for strings that contain a query
 * after both sides are lowercased with Locale.US, and reports each hit with a dotted path string
 * and a stack of CachedField steps. The public entry points check their input and ask the shared
 * static cache for a stored path for the given PlayerType before walking. After a walk they may
 * store the found path for later calls. collectMatches is the recursive core; one visited set, one
 * field-path stack and one result set are shared across every level of a single walk, and each
 * entry point that creates a visited set clears it in a finally block. searchAsync runs the same
 * first-match search through TaskExecutor and hands the result to a callback.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.utils.CachedField;
import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class StringSearch {

	/**
	 * Built once when the class loads, from the app's cache settings and the player types reported
	 * as cacheable, and shared by every caller of this class.
	 */
	public static final FieldCache cache = new FieldCache(AppSettings.INSTANCE.getCacheSettings(), PlayerType.cacheableTypes());

	/**
	 * Runs a first-match search under PlayerType.UNCACHEABLE, with the minimum match length set to
	 * the query length; a null target or an empty query returns null without searching.
	 */
	public static SearchResult<String> searchUncached(Object targetObject, String searchQuery, Integer maxDepth) {
		if (targetObject != null && !TextUtils.isEmpty(searchQuery)) {
			SearchResult<String> searchResult = searchFirst(PlayerType.UNCACHEABLE, targetObject, searchQuery, false, searchQuery.length(), maxDepth);

			return searchResult;
		}
		return null;
	}

	/**
	 * A null target is not checked here; searchFirstInternal returns null for it, so the outcome
	 * matches searchUncached.
	 */
	public static SearchResult<String> searchCached(PlayerType pt, Object targetObject, String searchQuery, Integer maxDepth) {
		if (TextUtils.isEmpty(searchQuery)) return null;

		SearchResult<String> searchResult = searchFirst(pt, targetObject, searchQuery, false, searchQuery.length(), maxDepth);

		return searchResult;
	}

	/**
	 * The only entry point that passes true for case-insensitive matching; that flag only changes
	 * anything when shouldFetchToString is true, where it decides whether a field's toString text
	 * is lowercased before the comparison.
	 */
	public static SearchResult<String> searchCachedOnce(PlayerType pt, Object targetObject, String searchQuery, boolean shouldFetchToString, Integer maxDepth) {
		if (TextUtils.isEmpty(searchQuery)) return null;
		SearchResult<String> searchResult = searchFirstInternal(pt, targetObject, searchQuery, shouldFetchToString, true, searchQuery.length(), maxDepth);

		return searchResult;
	}

	/**
	 * The query, minLength and maxDepth are not checked here; searchFirstInternal returns null for
	 * an empty query and defaults null limits to the query length and 50.
	 */
	public static void searchAsync(PlayerType pt, Object targetObject, String searchQuery, Integer minLength, Integer maxDepth, final ResultCallback<SearchResult<String>> callback) {
		TaskExecutor.getInstance().execute(new SearchTask(() -> searchFirst(pt, targetObject, searchQuery, false, minLength, maxDepth)), callback);
	}

	public static SearchResult<String> searchFirst(PlayerType pt, Object targetObject, String searchQuery, boolean shouldFetchToString, Integer minLength, Integer maxDepth) {
		return searchFirstInternal(pt, targetObject, searchQuery, shouldFetchToString, false, minLength, maxDepth);
	}

	/**
	 * On a cache hit the result carries the cached original string and value, an empty path, and
	 * the size of the cached entry for pt as its fourth argument. Otherwise the graph is walked
	 * with a result cap of 1, and any exception yields null.
	 */
	public static SearchResult<String> searchFirstInternal(PlayerType pt, Object targetObject, String searchQuery, boolean shouldFetchToString, boolean shouldIgnoreCaseSensitivity, Integer minLength, Integer maxDepth) {
		if (targetObject == null || TextUtils.isEmpty(searchQuery)) return null;

		// The walk is skipped only when the cache has an entry for pt and the lookup on this
		// target succeeds; a failed lookup falls through to a full walk.
		if (cache.hasEntry(pt)) {
			AdResult2 cachedValue = CacheAccess.lookup(pt, String.class, targetObject, cache, searchQuery, false);
			if (cachedValue.isSuccess()) {
				return new SearchResult<>((String) cachedValue.getOriginal(), "", cachedValue.getValue(), cache.getEntry(pt).size());
			}
		}

		// The root is marked visited before the walk, so a field that points back to it is not
		// entered again.
		VisitedSet<Object> visited = new VisitedSet<>(2000);
		visited.add(targetObject);

		try {
			String lowerSearchQuery = searchQuery.toLowerCase(Locale.US);
			FieldPath<CachedField> fieldPath = new FieldPath<>();
			HashSet<SearchResult<String>> results = new HashSet<>();
			// The query is lowercased once here; every candidate string is lowercased with the
			// same locale before the contains test. Example: query "abc" with minLength null gives
			// 3, which removes nothing because a shorter string cannot contain "abc", while
			// minLength 10 would reject the match "xabcx".
			int localMinLength = minLength != null ? minLength : searchQuery.length();
			int localMaxDepth = maxDepth != null ? maxDepth : 50;

			// Arguments after the path string: fieldType 10, starting depth 0, result cap 1. Each
			// add inside collectMatches is followed by a size check against the cap, so the walk
			// unwinds right after the first hit.
			Set<SearchResult<String>> searchResults =
					collectMatches(targetObject, lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results,
							"", localMinLength, localMaxDepth, 10, 0, 1);

			if (!searchResults.isEmpty()) {
				SearchResult<String> firstResult = searchResults.iterator().next();
				// Stores the CachedField step stack of the hit for this player type, so a later
				// call whose lookup succeeds returns without walking.
				cache.putEntry(pt, firstResult.getFieldPath());
				return firstResult;
			}

		} catch (Throwable e) {
			// Any Throwable from reflection or from the walk is logged, and the method returns
			// null.
			ErrorLogger.log(e);
		} finally {
			// Clearing in finally empties the visited set even when the walk throws.
			visited.clear();
		}

		return null;
	}

	/**
	 * Same cache shortcut as searchFirstInternal, but a hit comes back as a one-element set. A
	 * miss walks with a cap of 1000 and without the toString comparison, and empty or invalid
	 * input gives an empty set rather than null.
	 */
	public static Set<SearchResult<String>> searchAll(PlayerType pt, Object targetObject, String searchQuery, Integer minLength, Integer maxDepth) {
		if (targetObject == null || TextUtils.isEmpty(searchQuery)) {
			return new HashSet<>();
		}

		if (cache.hasEntry(pt)) {
			AdResult2 cachedValue = CacheAccess.lookup(pt, String.class, targetObject, cache, searchQuery, false);
			if (cachedValue.isSuccess()) {
				SearchResult<String> cachedResult = new SearchResult<>((String) cachedValue.getOriginal(), "", cachedValue.getValue(), cache.getEntry(pt).size());
				Set<SearchResult<String>> singleResultSet = new HashSet<>();
				singleResultSet.add(cachedResult);
				return singleResultSet;
			}
		}

		VisitedSet<Object> visited = new VisitedSet<>(2000);

		try {
			String lowerSearchQuery = searchQuery.toLowerCase(Locale.US);
			FieldPath<CachedField> initialPath = new FieldPath<>();
			HashSet<SearchResult<String>> matchingResults = new HashSet<>();
			int localMinLength = minLength != null ? minLength : searchQuery.length();
			int localMaxDepth = maxDepth != null ? maxDepth : 50;

			Set<SearchResult<String>> searchResults = collectMatches(targetObject, lowerSearchQuery, false, false, visited, initialPath, matchingResults, "", localMinLength, localMaxDepth, 10, 0, 1000);

			if (searchResults.isEmpty()) {
				return searchResults;
			}

			// A path is stored only when the walk finds exactly one match; with two or more hits
			// nothing is cached.
			if (searchResults.size() == 1) {
				SearchResult<String> singleResult = searchResults.iterator().next();
				cache.putEntry(pt, singleResult.getFieldPath());
			}

			return searchResults;
		} catch (Throwable e) {
			ErrorLogger.log(e);
		} finally {
			visited.clear();
		}

		// Reached only after an exception, which was logged above.
		return new HashSet<>();
	}

	/**
	 * Depth-first recursive walk that adds hits to the results set it was given and returns that
	 * same set. Every early return and the normal end pop one step from fieldPath, and callers
	 * push one step before each recursive call. fieldType is passed on unchanged to
	 * ReflectUtils.getFields at every level.
	 */
	public static Set<SearchResult<String>> collectMatches(Object targetObject, String lowerSearchQuery, boolean shouldFetchToString, boolean shouldIgnoreCaseSensitivity, VisitedSet<Object> visited, FieldPath<CachedField> fieldPath, HashSet<SearchResult<String>> results, String currentPath, int minLength, int maxDepth, int fieldType, int currentDepth, int maxResults) throws IllegalAccessException {
		// Example: with maxDepth 50, a call at depth 50 still tests that object's string fields,
		// but its children arrive at depth 51 and return here at once. The object is also removed
		// from visited, so a later, shorter route can still reach it.
		if (currentDepth > maxDepth) {
			visited.remove(targetObject);
			fieldPath.pop();
			return results;
		}

		// This entry check uses a strict greater-than, while the checks after each add inside the
		// loop stop as soon as the size reaches the cap.
		if (results.size() > maxResults) {
			fieldPath.pop();
			return results;
		}

		if (targetObject == null) {
			fieldPath.pop();
			return results;
		}

		// Objects whose class package starts with either prefix are not walked at all. The package
		// can be null, so it is checked before its name is read.
		if (targetObject.getClass().getPackage() != null &&
				(targetObject.getClass().getPackage().getName().startsWith("com.mibefen") || targetObject.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			fieldPath.pop();
			return results;
		}


		// Fields come from ReflectUtils filtered for the current depth; an object with none has
		// nothing to search.
		Field[] fields = ReflectUtils.getFields(targetObject, false, ReflectUtils.depthFilter(currentDepth), fieldType);
		if (fields.length < 1) {
			fieldPath.pop();
			return results;
		}

		for (Field field : fields) {
			Object fieldValue = ReflectUtils.getFieldValue(targetObject, field);

			if (fieldValue == null) continue;

			try {
				// Strings are handled by field-value checks further down, so a value whose class
				// matches String bypasses these skip checks and is never descended into.
				boolean isStringValue = ClassUtils.matchesType(fieldValue.getClass(), String.class);

				// String values skip both the skip rule and the visited test, so they always reach
				// the string checks below.
				if (!isStringValue && (ReflectUtils.shouldSkip(fieldValue) || visited.contains(fieldValue))) continue;

				// For a dynamic proxy the walk continues into its InvocationHandler, recorded as a
				// PROXY step; the proxy itself is not added to visited.
				if (fieldValue instanceof Proxy) {
					InvocationHandler innerProxy = Proxy.getInvocationHandler(fieldValue);
					fieldPath.push(new CachedField(field, CachedFieldType.PROXY));
					String newPath = currentPath + "." + field.getName();

					Set<SearchResult<String>> searchResults =
							collectMatches(innerProxy, lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, newPath, minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
					// Once the cap is reached, each level returns at once so the whole recursion
					// unwinds without scanning more fields.
					if (searchResults.size() >= maxResults) return searchResults;
					continue;
				} else if (fieldValue instanceof Collection) {
					if (((Collection<?>) fieldValue).isEmpty()) continue;

					// Expansion is skipped when the top step is a COLLECTION step for this same
					// Field. Example: in a class Node holding List<Node> children, each child
					// Node's children field equals the parent's, so lists reached through an
					// element of the same list field are not expanded.
					if (fieldPath.isEmpty() || !(fieldPath.lastElement().getType() == CachedFieldType.COLLECTION && fieldPath.lastElement().getField().equals(field))) {
						for (Object item : (Collection<?>) fieldValue) {
							if (item instanceof String) {
								String itemStr = (String) item;
								// A string element matches when it is at least minLength long and
								// its lowercased form contains the already lowercased query.
								if (itemStr.length() >= minLength && itemStr.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
									fieldPath.push(new CachedField(field, CachedFieldType.COLLECTION));
									String itemPath = currentPath + "." + field.getName();
									// For collection hits the container recorded with the result
									// is the collection itself, not the object that owns the
									// field.
									results.add(new SearchResult<>(itemStr, itemPath, fieldPath, fieldValue, currentDepth));
									if (results.size() >= maxResults) return results;
								}
							} else {
								if (item == null) continue;
								// The collection, not the element, is marked visited before
								// descending into the element.
								visited.add(fieldValue);
								fieldPath.push(new CachedField(field, CachedFieldType.COLLECTION));
								Set<SearchResult<String>> searchResults =
										collectMatches(item, lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, currentPath + "." + field.getName(), minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
								if (searchResults.size() >= maxResults) return searchResults;
							}
						}
					}
					continue;
				} else if (fieldValue instanceof Map) {
					// Same guard as for collections: a map reached through an entry of the same
					// map field is not walked again.
					boolean isMapEntry = !fieldPath.isEmpty() && (fieldPath.lastElement().getType() == CachedFieldType.MAP_KEY || fieldPath.lastElement().getType() == CachedFieldType.MAP_VALUE) && fieldPath.lastElement().getField().equals(field);
					if (isMapEntry) continue;
					try {
						for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldValue).entrySet()) {
							// String keys are tested directly, other non-null keys are walked, and
							// an entry with a null key is skipped along with its value.
							if (entry.getKey() instanceof String) {
								String keyStr = (String) entry.getKey();
								if (keyStr.length() >= minLength && keyStr.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
									fieldPath.push(new CachedField(field, CachedFieldType.MAP_KEY));
									String keyPath = currentPath + "." + field.getName();
									results.add(new SearchResult<>(keyStr, keyPath, fieldPath, fieldValue, currentDepth));
									if (results.size() >= maxResults) return results;
								}
							} else if (entry.getKey() != null) {
								visited.add(fieldValue);
								fieldPath.push(new CachedField(field, CachedFieldType.MAP_KEY));
								Set<SearchResult<String>> searchResults =
										collectMatches(entry.getKey(), lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, currentPath + "." + field.getName(), minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
								if (searchResults.size() >= maxResults) return searchResults;
							} else {
								// Entries with a null key are skipped entirely, value included
								continue;
							}

							// A value is tested only after its key has been handled, and only if
							// the key did not end the walk by reaching the cap.
							if (entry.getValue() != null) {
								if (entry.getValue() instanceof String) {
									String valueStr = (String) entry.getValue();
									if (valueStr.length() >= minLength && valueStr.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
										fieldPath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
										String valuePath = currentPath + "." + field.getName();
										results.add(new SearchResult<>(valueStr, valuePath, fieldPath, fieldValue, currentDepth));
										if (results.size() >= maxResults) return results;
									}
								} else {
									// Non-string values are tested by their toString text first
									// and walked only when that text does not match. Example: the
									// Integer 12345 with query "234" and minLength 3 matches
									// through "12345".
									String stringRepresentation = entry.getValue().toString();
									if (stringRepresentation.length() >= minLength && stringRepresentation.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
										fieldPath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
										String fieldPathStr = currentPath + "." + field.getName();
										results.add(new SearchResult<>(stringRepresentation, fieldPathStr, fieldPath, fieldValue, currentDepth));
										if (results.size() >= maxResults) return results;
									} else {
										visited.add(fieldValue);
										fieldPath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
										Set<SearchResult<String>> searchResults =
												collectMatches(entry.getValue(), lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, currentPath + "." + field.getName(), minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
										if (searchResults.size() >= maxResults) return searchResults;
									}
								}
							}
						}
						// This continue runs only after every entry has been handled; if iteration
						// throws, the map falls through to the toString test and the generic
						// descent below.
						continue;
					} catch (Throwable e) {
						// If walking the map fails, the map is searched like any other object below
						ErrorLogger.log(e);
					}
				} else if (fieldValue instanceof Object[]) {
					// Primitive arrays are not Object[], so they skip this branch and reach the
					// generic path.
					if (((Object[]) fieldValue).length < 1) continue;

					if (fieldPath.isEmpty() || !(fieldPath.lastElement().getType() == CachedFieldType.OBJECT_ARRAY && fieldPath.lastElement().getField().equals(field))) {
						for (Object item : (Object[]) fieldValue) {
							if (item instanceof String) {
								String itemStr = (String) item;
								if (itemStr.length() >= minLength && itemStr.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
									fieldPath.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
									String itemPath = currentPath + "." + field.getName();
									results.add(new SearchResult<>(itemStr, itemPath, fieldPath, fieldValue, currentDepth));
									if (results.size() >= maxResults) return results;
								}
							} else {
								if (item == null) continue;
								visited.add(fieldValue);
								fieldPath.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
								Set<SearchResult<String>> searchResults =
										collectMatches(item, lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, currentPath + "." + field.getName(), minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
								if (searchResults.size() >= maxResults) return searchResults;
							}
						}
					}
					continue;
				} else if (fieldValue instanceof JSONObject) {
					// Strings gathered from the JSON object are tested but the JSON is not walked
					// further; the hit records the field's owner as its container and a REGULAR
					// step.
					for (String jsonValue : JsonConverter.collectStrings((JSONObject) fieldValue)) {
						if (jsonValue.length() >= minLength && jsonValue.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
							fieldPath.push(new CachedField(field, CachedFieldType.REGULAR));
							String jsonPath = currentPath + "." + field.getName();
							results.add(new SearchResult<>(jsonValue, jsonPath, fieldPath, targetObject, currentDepth));
							if (results.size() >= maxResults) return results;
						}
					}
					continue;
				} else if (fieldValue instanceof WeakReference) {
					// A String referent that does not match skips the field. A matching one is
					// recorded and then also passed to the recursive step below when depth allows.
					// A null or non-string referent goes straight to that step.
					if (((WeakReference<?>) fieldValue).get() instanceof String) {
						String referentStr = (String) ((WeakReference<?>) fieldValue).get();
						if (referentStr.length() >= minLength && referentStr.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
							fieldPath.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
							String referentPath = currentPath + "." + field.getName();
							results.add(new SearchResult<>(referentStr, referentPath, fieldPath, targetObject, currentDepth));
							if (results.size() >= maxResults) return results;
						} else {
							continue;
						}
					}
					// This bound is stricter than the generic path: with maxDepth 50, a reference
					// at depth 49 gives 50 < 50, so its referent is not walked at all.
					if (currentDepth + 1 < maxDepth) {
						fieldPath.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
						Set<SearchResult<String>> searchResults =
								collectMatches(((WeakReference<?>) fieldValue).get(), lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, currentPath + "." + field.getName(), minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
						if (searchResults.size() >= maxResults) return searchResults;
					}
					continue;
				} else if (fieldValue instanceof AtomicReference) {
					// Handled the same way as WeakReference above, recorded as ATOMICREFERENCE
					// steps.
					if (((AtomicReference<?>) fieldValue).get() instanceof String) {
						String referentStr = (String) ((AtomicReference<?>) fieldValue).get();
						if (referentStr.length() >= minLength && referentStr.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
							fieldPath.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
							String referentPath = currentPath + "." + field.getName();
							results.add(new SearchResult<>(referentStr, referentPath, fieldPath, targetObject, currentDepth));
							if (results.size() >= maxResults) return results;
						} else {
							continue;
						}
					}
					if (currentDepth + 1 < maxDepth) {
						fieldPath.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
						Set<SearchResult<String>> searchResults =
								collectMatches(((AtomicReference<?>) fieldValue).get(), lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, currentPath + "." + field.getName(), minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
						if (searchResults.size() >= maxResults) return searchResults;
					}
					continue;
				} else if (fieldValue instanceof String) {
					String strFieldValue = (String) fieldValue;
					// A direct String field is tested and never descended into.
					if (strFieldValue.length() >= minLength && strFieldValue.toLowerCase(Locale.US).contains(lowerSearchQuery)) {
						fieldPath.push(new CachedField(field, CachedFieldType.REGULAR));
						String directPath = currentPath + "." + field.getName();
						results.add(new SearchResult<>(strFieldValue, directPath, fieldPath, targetObject, currentDepth));
						if (results.size() >= maxResults) return results;
					}
					continue;
				}

				// The query is already lowercase. Without the case flag the raw toString text is
				// searched, so query "Abc" (now "abc") does not match toString "xAbc", but it does
				// when the flag lowercases that text.
				if (shouldFetchToString && (shouldIgnoreCaseSensitivity ? fieldValue.toString().toLowerCase(Locale.US).contains(lowerSearchQuery) : fieldValue.toString().contains(lowerSearchQuery))) {
					fieldPath.push(new CachedField(field, CachedFieldType.REGULAR));
					String stringRepresentation = fieldValue.toString();
					String fieldPathStr = currentPath + "." + field.getName();
					results.add(new SearchResult<>(stringRepresentation, fieldPathStr, fieldPath, targetObject, currentDepth));
					if (results.size() >= maxResults) return results;
				}

				// Every value that reaches this point is walked, whether or not its toString
				// matched just above.
				visited.add(fieldValue);
				fieldPath.push(new CachedField(field, CachedFieldType.REGULAR));
				String newPath = currentPath + "." + field.getName();
				Set<SearchResult<String>> searchResults =
						collectMatches(fieldValue, lowerSearchQuery, shouldFetchToString, shouldIgnoreCaseSensitivity, visited, fieldPath, results, newPath, minLength, maxDepth, fieldType, currentDepth + 1, maxResults);
				if (searchResults.size() >= maxResults) return searchResults;

			} catch (Throwable e) {
				// A failure on one field is logged and the loop moves on to the next field.
				ErrorLogger.log(e);
			}
		}

		fieldPath.pop();
		return results;
	}

	/**
	 * Neither reads nor writes the cache. minLength is fixed to the query length, results are
	 * capped at 1000, and an empty set stands for no input, no match or an exception.
	 */
	public static Set<SearchResult<String>> searchAllDefault(Object targetObject, String searchQuery, Integer maxDepth) {
		if (targetObject == null || TextUtils.isEmpty(searchQuery)) {
			return new HashSet<>();
		}

		VisitedSet<Object> visited = new VisitedSet<>(2000);

		try {
			String lowerSearchQuery = searchQuery.toLowerCase(Locale.US);
			FieldPath<CachedField> initialPath = new FieldPath<>();
			HashSet<SearchResult<String>> matchingResults = new HashSet<>();
			int localMinLength = searchQuery.length();
			int localMaxDepth = maxDepth != null ? maxDepth : 50;

			// Collect matches with default settings
			Set<SearchResult<String>> searchResults = collectMatches(targetObject,
					lowerSearchQuery,
					false, // shouldFetchToString
					false, // shouldIgnoreCaseSensitivity
					visited,
					initialPath,
					matchingResults,
					"",
					localMinLength,
					localMaxDepth,
					10, // fieldType
					0, // currentDepth
					1000); // maxResults

			return searchResults;

		} catch (Throwable e) {
			ErrorLogger.log(e);
		} finally {
			visited.clear();
		}

		return new HashSet<>();
	}


	/**
	 * getField only finds public fields, including inherited ones. A missing field, an instance
	 * field (get(null) then throws) or a non-String value all end in the catch, which logs and
	 * returns null.
	 */
	public static String readStaticString(Class<?> clazz, String fieldName) {
		try {
			Field field = clazz.getField(fieldName); // getField for public fields
			field.setAccessible(true);
			return (String) field.get(null); // Static field, pass null
		} catch (Exception e) {
			ErrorLogger.log(e);
			return null;
		}
	}

	/**
	 * The static cache is created with the settings AppSettings holds at the time of the first
	 * call that loads this class.
	 */
	public static void initialize() {
		// Intentionally empty; calling it loads the class and its static cache
	}


}
