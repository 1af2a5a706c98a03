/*
 * Re-requests each given note from the connection by its id and collects the first entity parsed
 * from every non-empty response. The entity name and id attribute come from Note's EntityRequest
 * annotation if present, otherwise from fixed defaults.
 */
package de.fenvora.conexoapplite.controller.handler.common

import com.google.gson.Gson
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.util.EntityRequest

class NoteHandler : BaseHandler() {

    @Throws(Exception::class)
    fun requestNotes(notes: Array<Note>?, con: IHttpsConnection): Array<Note>? {
        // Null or empty input returns null; input with only empty responses returns an empty
        // array.
        if (notes.isNullOrEmpty()) return null

        val gson = Gson()
        val tmpList = ArrayList<Note>()
        for (note in notes) {
            val annotations = Note::class.annotations
            val noteAnnotation = annotations.filterIsInstance<EntityRequest>().firstOrNull()
            val entityName = noteAnnotation?.entityName ?: "note"
            val entityID = noteAnnotation?.entityID ?: "id"
            // A note without an id throws and ends the loop, so no partial result is returned.
            val json = con.requestData(entityName, entityID, note.id!!)
            if (!json.isNullOrEmpty()) {
                val noteList = gson.fromJson(filterEntity(json), Array<Note>::class.java)
                if (!noteList.isNullOrEmpty()) tmpList.add(noteList[0])
            }
        }
        return tmpList.toTypedArray()
    }
}
