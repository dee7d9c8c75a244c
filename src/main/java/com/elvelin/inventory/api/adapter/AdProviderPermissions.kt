/*
 * Exposes the dangerous permission names that an ad provider declares.
 */
package com.elvelin.inventory.api.adapter

public interface AdProviderPermissions {
    public val dangerousPermissions: List<String>
}
