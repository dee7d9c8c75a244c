/*
 * Binds A11PrivacyService to A11PrivacyServiceImpl, keeping one shared instance per component
 * because of @Singleton.
 */
package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyServiceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
internal interface A11PrivacyModule {
    @Binds
    @Singleton
    fun bindA11PrivacyService(impl: A11PrivacyServiceImpl): A11PrivacyService
}
