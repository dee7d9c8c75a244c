/*
 * A base class that keeps a list of typed, key-addressed options in a StateFlow, so callers can
 * watch the list and request value changes. A caller writes through set, which finds the option by
 * key and checks that the value type matches the option kind. For ints and strings it also checks
 * bounds, then calls the matching change hook. Only if all of that succeeds is the option replaced
 * by a copy holding the new value. Subclasses can write values directly through updateOptionValue,
 * which skips checks and hooks. Option keys must be unique, and construction enforces this.
 */
package com.elvelin.inventory.api.a11

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class A11AdapterTestTool(initialOptions: List<Option>) {
    /**
     * Each variant wraps one kind of value. The int, long and string variants accept null, and set
     * passes a null straight to the hook without bound checks.
     */
    interface Value {
        data class Bool(val v: Boolean) : Value
        data class IntVal(val v: Int?) : Value
        data class LongVal(val v: Long?) : Value
        data class StringVal(val v: String?) : Value
    }

    /** Where should the given option value apply. */
    enum class AppliedAt {
        ON_NEXT_AD,
        NEXT_APP_START
    }

    sealed interface Option {
        val key: String
        val name: String
        val description: String?
        val appliedAt: AppliedAt
        val value: Value

        /**
         * Only the boolean kind has a default value (false); the other kinds must be given a
         * value.
         */
        data class BooleanOption(
            override val key: String,
            override val name: String,
            override val description: String? = null,
            override val appliedAt: AppliedAt = AppliedAt.ON_NEXT_AD,
            override val value: Value.Bool = Value.Bool(false),
        ) : Option

        /**
         * Both min and max are inclusive, and a null bound leaves that side open. For example,
         * with min 1 and max 10, set accepts 10 and rejects 11.
         */
        data class IntOption(
            override val key: String,
            override val name: String,
            override val description: String? = null,
            override val appliedAt: AppliedAt = AppliedAt.ON_NEXT_AD,
            override val value: Value.IntVal,
            val min: Int? = null,
            val max: Int? = null,
        ) : Option

        data class LongOption(
            override val key: String,
            override val name: String,
            override val description: String? = null,
            override val appliedAt: AppliedAt = AppliedAt.ON_NEXT_AD,
            override val value: Value.LongVal,
        ) : Option

        /**
         * A null maxLength means no limit. The length is measured with String.length, so it counts
         * UTF-16 chars.
         */
        data class StringOption(
            override val key: String,
            override val name: String,
            override val description: String? = null,
            override val appliedAt: AppliedAt = AppliedAt.ON_NEXT_AD,
            override val value: Value.StringVal,
            val maxLength: Int? = null,
        ) : Option
    }

    data class ActivityLauncher(val title: String, val description: String? = null, val launcher: (Activity) -> Unit)

    abstract val adapterId: String
    abstract val title: String
    open val description: String? = null

    /** Launchers for custom screens; subclasses may override. */
    open val activityLaunchers: List<ActivityLauncher> = emptyList()

    /**
     * Each write replaces this list with a new list instead of changing it in place, so collectors
     * of options see every change as a new value.
     */
    private val _options: MutableStateFlow<List<Option>> = MutableStateFlow(initialOptions)

    /**
     * This block must stay below the declaration of _options, because property initializers and
     * init blocks run in source order; placed earlier, it would read _options before it is
     * assigned.
     */
    init {
        validateOptions(_options.value)
    }

    val options = _options.asStateFlow()

    open fun init(context: Context) { }

    /**
     * These hooks run before the list changes. If a hook throws, set returns that exception as a
     * failure and the stored value stays as it was.
     */
    open fun onIntValueChanged(key: String, value: Value.IntVal) { }

    open fun onLongValueChanged(key: String, value: Value.LongVal) { }

    open fun onStringValueChanged(key: String, value: Value.StringVal) { }

    open fun onBoolValueChanged(key: String, value: Value.Bool) { }

    class NotFoundException : IllegalStateException("Key not found!")
    class WrongTypeException : IllegalStateException("Wrong value type!")

    class UnsupportedKey(key: String) : IllegalStateException("Key $key not found!")

    /**
     * Sets the new value of the [Option] the key this is referring to supports updating.
     */
    fun set(key: String, value: Value): Result<Unit> = _options.let {
        /**
         * When the key is not found, set fails with NotFoundException, and no hook runs.
         */
        val i = it.value.indexOfFirst { it.key == key }
        if (i == -1) {
            Result.failure(NotFoundException())
        } else {
            val newOption: Result<Option> = when (val option = it.value[i]) {
                is Option.BooleanOption -> {
                    val boolValue = value as? Value.Bool
                    if (boolValue == null) {
                        Result.failure(WrongTypeException())
                    } else {
                        runCatching { onBoolValueChanged(key, boolValue) }
                            .map { option.copy(value = boolValue) }
                    }
                }
                is Option.IntOption -> {
                    val intValue = value as? Value.IntVal
                    if (intValue == null) {
                        Result.failure(WrongTypeException())
                    } else {
                        runCatching {
                            // require throws IllegalArgumentException, which runCatching turns
                            // into a failure before the hook is called. For example, with min 5,
                            // the value 3 gives "Value below min: 3 < 5".
                            intValue.v?.also {
                                option.min?.let {
                                    require(it <= intValue.v) { "Value below min: ${intValue.v} < $it" }
                                }
                                option.max?.let {
                                    require(it >= intValue.v) { "Value above max: ${intValue.v} > $it" }
                                }
                            }

                            onIntValueChanged(key, intValue)
                        }
                            .map { option.copy(value = intValue) }
                    }
                }
                is Option.LongOption -> {
                    val longValue = value as? Value.LongVal
                    if (longValue == null) {
                        Result.failure(WrongTypeException())
                    } else {
                        runCatching { onLongValueChanged(key, longValue) }
                            .map { option.copy(value = longValue) }
                    }
                }
                is Option.StringOption -> {
                    val stringValue = value as? Value.StringVal
                    if (stringValue == null) {
                        Result.failure(WrongTypeException())
                    } else {
                        runCatching {
                            stringValue.v?.also {
                                // If maxLength is null, the length is compared with itself, so the
                                // check always passes. With maxLength 4, "hello" (length 5) fails.
                                require(it.length <= option.maxLength ?: it.length) { "String too long: ${it.length} > ${option.maxLength}" }
                            }

                            onStringValueChanged(key, stringValue)
                        }
                            .map { option.copy(value = stringValue) }
                    }
                }
            }
            // The index is looked up again because a hook may have replaced the list, for example
            // by calling updateOptionValue. The copy is still built from the option read before
            // the hook ran, so any change the hook made to this same option is overwritten.
            newOption.fold(
                onSuccess = {
                    val j = _options.value.indexOfFirst { it.key == key }
                    if (j == -1) {
                        Result.failure(NotFoundException())
                    } else {
                        _options.value.toMutableList().also { newList ->
                            newList[j] = it
                        }.let { list ->
                            _options.value = list
                        }

                        Result.success(Unit)
                    }
                },
                onFailure = { Result.failure(it) },
            )
        }
    }

    /**
     * Unknown keys and values of the wrong type are ignored without any error, through the early
     * returns. No bounds are checked and no hook is called.
     */
    protected fun updateOptionValue(key: String, value: Value) {
        val options = _options.value
        val i = options.indexOfFirst { it.key == key }
        if (i == -1) return

        val option = options[i]
        val newOption = when (option) {
            is Option.BooleanOption -> option.copy(value = value as? Value.Bool ?: return)
            is Option.IntOption -> option.copy(value = value as? Value.IntVal ?: return)
            is Option.LongOption -> option.copy(value = value as? Value.LongVal ?: return)
            is Option.StringOption -> option.copy(value = value as? Value.StringVal ?: return)
        }
        val newOptions = options.toMutableList()
        newOptions[i] = newOption
        _options.value = newOptions
    }

    private fun validateOptions(options: List<Option>) {
        // groupBy collects the options under each key. For example, the keys a, b, a give a
        // duplicate set of {a}, and require then throws IllegalArgumentException with the message
        // "Duplicate option keys: a".
        val duplicates = options.groupBy { it.key }.filter { it.value.size > 1 }.keys
        require(duplicates.isEmpty()) { "Duplicate option keys: ${duplicates.joinToString()}" }
    }
}
