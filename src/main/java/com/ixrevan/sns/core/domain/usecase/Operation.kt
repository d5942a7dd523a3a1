package com.ixrevan.sns.core.domain.usecase

/**
 * Type is bounded by Any, so an Operation's result type is never nullable.
 */
internal abstract class Operation<Type, in Params> where Type : Any {
}
