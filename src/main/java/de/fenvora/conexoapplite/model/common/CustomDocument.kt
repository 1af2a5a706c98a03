/*
 * Document subclass with no fields of its own, annotated as entity customDocument keyed by id.
 */
package de.fenvora.conexoapplite.model.common

import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "customDocument")
class CustomDocument : Document(), Serializable
