/*
 * Runtime-visible class annotation carrying an entity ID and entity name.
 */
package de.fenvora.conexoapplite.model.util

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class EntityRequest(val entityID: String, val entityName: String)
