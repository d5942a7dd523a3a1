package com.ixrevan.sns.core.di

import com.ixrevan.sns.core.ServiceLocator

/**
 * The host activity, as the fragments reach the session's services through it.
 */
internal interface DependencyProvider {
    val serviceLocator: ServiceLocator
}
