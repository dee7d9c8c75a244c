package com.elvelin.felis.core.util

import android.content.Context
import com.elvelin.inventory.navidad.R

/**
 * Config rest ID value of a Huawei build.
 */
private const val HUAWEI_CONFIG_REST_ID = "huawei"

/**
 * Store group value of a GAuto build.
 */
private const val GAUTO_STORE_GROUP = "googleplayauto"

/**
 * Store group value of a China General build.
 */
private const val CHINAGENERAL_STORE_GROUP = "chinageneral"

/**
 * Config rest ID value of a Tencent build.
 */
private const val TENCENT_CONFIG_REST_ID = "tencent"

/**
 * Used to determine if the class name is that of the Tencent application class.
 */
private const val TENCENT_APPLICATION_CLASS_PREFIX = "com.jinke"

/**
 * Utility class for handling stuff which is specific to the different
 * (Android-provided) app stores (e.g. Google Play Store) that the app could
 * be installed from.
 */
class StoreUtil private constructor() {

  /**
   * All checks read string resources fixed at build time, so each result is constant for one
   * install and needs a Context only for resource lookup.
   */
  companion object {

    /**
     * Boolean flag to determine if the Huawei store rest client ID config is set,
     * and if so, the user is running a Huawei build.
     *
     * This can be used to set some special rules/code path for Huawei builds
     * where some features cannot be Huawei-compliant.
     */
    @JvmStatic
    fun isHuaweiBuild(context: Context): Boolean {
      // Matching is exact and case-sensitive against the resource value, so a trailing space or
      // different casing means not a Huawei build.
      return context.getString(R.string.felis_config_rest_id) == HUAWEI_CONFIG_REST_ID
    }

    /**
     * Boolean flag to determine if the Google Play Auto store group config is set,
     * and if so, the user is running a GAuto build.
     *
     * This can be used to set some special rules/code path for GAuto builds where
     * some features cannot be GAuto-compliant.
     */
    @JvmStatic
    fun isGAutoBuild(context: Context): Boolean {
      // Store group and config rest ID are separate resources; a build can match one check from
      // each group, such as China General and Tencent.
      return context.getString(R.string.felis_app_store_group) == GAUTO_STORE_GROUP
    }

    /**
     * Boolean flag to determine if the China General store group config is set,
     * and if so, the user is running a China General build.
     *
     * This can be used to set some special rules/code path for China General builds where
     * some features cannot be China General-compliant.
     */
    @JvmStatic
    fun isChinaBuild(context: Context): Boolean {
      // Same exact comparison as the other checks; only the store group resource is consulted
      // here.
      return context.getString(R.string.felis_app_store_group) == CHINAGENERAL_STORE_GROUP
    }

    /**
     * Boolean flag to determine if the Tencent store rest client ID config is set,
     * and if so, the user is running a Tencent build.
     *
     * This can be used to set some special rules/code path for Tencent builds
     * where some features cannot be Tencent-compliant.
     */
    @JvmStatic
    internal fun isTencentBuild(context: Context): Boolean {
      return context.getString(R.string.felis_config_rest_id) == TENCENT_CONFIG_REST_ID
    }

    /**
     * Boolean flag to determine if the application class provided is the Tencent application class.
     *
     * This can be used to set some special rules/code path for Tencent builds
     * where some features cannot be Tencent-compliant.
     */
    @JvmStatic
    internal fun isTencentApplicationClass(className: String?): Boolean {
      // A null class name is treated as not Tencent; this is a prefix test, so any class under
      // that package also matches.
      return className?.startsWith(TENCENT_APPLICATION_CLASS_PREFIX) ?: false
    }
  }
}
