/*
 * Fetches document records from the server, completes their translation and language data, and
 * saves image binaries as private app files. The plural request methods start one coroutine per
 * document that calls the singular method, collect the non-null results in a shared list under a
 * lock, and call back once a counter reaches the input size. Each singular request takes its
 * entity and id names from the class's EntityRequest annotation, with fixed names as fallbacks,
 * parses the filtered reply with Gson and keeps the first entry. A binary is not downloaded again
 * when its file already exists.
 */
package de.fenvora.conexoapplite.controller.handler.common

import android.util.Log
import com.google.gson.Gson
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.model.common.DocumentI18N
import de.fenvora.conexoapplite.model.common.DocumentLanguage
import de.fenvora.conexoapplite.model.common.MasterDataDocument
import de.fenvora.conexoapplite.model.util.EntityRequest
import de.fenvora.conexoapplite.view.util.LogFunction
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.reflect.full.findAnnotation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class DocumentHandler : BaseHandler() {

    /**
     * The callback gets null for a null or empty input. Otherwise it gets an array that may be
     * shorter than the input, because documents that are missing or fail are dropped, and the
     * array is in the order the documents finish, not the input order.
     */
    fun requestCustomDocuments(
        docs: Array<CustomDocument>?,
        con: IHttpsConnection, app: IApp,
        callback: (Array<CustomDocument>?) -> Unit
    ) {
        if (docs.isNullOrEmpty()) {
            callback(null)
            return
        }

        val docList = ArrayList<CustomDocument>()
        // Counts finished documents, failed ones included. Both this counter and docList are
        // touched only inside synchronized(syncObject), because the coroutines run on shared
        // background threads.
        var count = 0
        val syncObject = Object()
        for (item in docs) {
            GlobalScope.launch {
                coroutineScope {
                    async {
                        try {
                            // requestCustomDocument calls its callback before it returns, so the
                            // document is already in the list when the counter below advances.
                            requestCustomDocument(item.id!!, con, app) {
                                if (it != null) synchronized(syncObject) { docList.add(it) }
                            }
                        } catch (e: Throwable) {
                            // A failed document is left out; the counter below still advances.
                            Log.e("Req CustomDocuments", e.message, e)
                        }
                        synchronized(syncObject) {
                            count++
                            if (count == docs.size)
                                // With three inputs, the coroutine that finishes last sees count 3
                                // and delivers the array, so the callback runs on a background
                                // thread rather than the caller's.
                                callback(docList.toTypedArray())
                        }
                    }.join()
                }
            }
        }
    }


    /**
     * Runs the network request on the calling thread. Exceptions from the request or from parsing
     * reach the caller.
     */
    internal fun requestCustomDocument(id: String, con: IHttpsConnection, app: IApp, callback: (CustomDocument?) -> Unit) {
        val entityReq = CustomDocument::class.findAnnotation<EntityRequest>()
        val entName = entityReq?.entityName ?: "customDocument"
        val idName = entityReq?.entityID ?: "id"
        val result = con.requestData(entName, idName, id)
        if (result.isNullOrEmpty()) {
            callback(null)
            return
        }

        val json = filterEntity(result)
        val list: Array<CustomDocument> = Gson().fromJson(json, Array<CustomDocument>::class.java)
        if (list.isNullOrEmpty()) {
            callback(null)
            return
        }

        val item = list[0]

        // The binary is stored before the callback, so an image document is on disk by the time it
        // is reported.
        checkLoadBinary(item, con, app)

        callback(item)
    }

    /**
     * Same per-document coroutines and counting as requestCustomDocuments, for master data
     * documents.
     */
    fun requestMasterDataDocuments(
        docs: Array<MasterDataDocument>?,
        con: IHttpsConnection, app: IApp,
        callback: (Array<MasterDataDocument>?) -> Unit
    ) {
        if (docs.isNullOrEmpty()) {
            callback(null)
            return
        }

        val docList = ArrayList<MasterDataDocument>()
        var count = 0
        val syncObject = Object()
        for (item in docs) {
            GlobalScope.launch {
                coroutineScope {
                    async {
                        try {
                            requestMasterDataDocument(item.id!!, con, app) {
                                if (it != null) synchronized(syncObject) { docList.add(it) }
                            }
                        } catch (e: Throwable) {
                            Log.e("Req MasterDataDocuments", e.message, e)
                        }
                        // As in the custom-document variant, the counter and the list are used
                        // under the lock, so the collected list is delivered exactly once.
                        synchronized(syncObject) {
                            count++
                            if (count == docs.size)
                                callback(docList.toTypedArray())
                        }
                    }.join()
                }
            }
        }
    }

    internal fun requestMasterDataDocument(id: String, con: IHttpsConnection, app: IApp, callback: (MasterDataDocument?) -> Unit) {
        val entityReq = MasterDataDocument::class.findAnnotation<EntityRequest>()
        val entName = entityReq?.entityName ?: "masterDataDocument"
        val idName = entityReq?.entityID ?: "id"
        val result = con.requestData(entName, idName, id)
        if (result.isNullOrEmpty()) {
            callback(null)
            return
        }

        val json = filterEntity(result)
        val list: Array<MasterDataDocument> = Gson().fromJson(json, Array<MasterDataDocument>::class.java)
        if (list.isNullOrEmpty()) {
            callback(null)
            return
        }

        val item = list[0]

        // This coroutine is not awaited, so the callback below can run before the image file is
        // written.
        GlobalScope.launch {
            coroutineScope {
                async {
                    checkLoadBinary(item, con, app)
                }
            }
        }
        // Both lookups call their callbacks before returning, so i18Ns and languages are set
        // before callback(item) runs.
        requestDocumentI18N(item, con) {
            item.i18Ns = it
        }
        requestDocumentLanguages(item, con) {
            item.languages = it
        }

        callback(item)
    }

    /**
     * Replaces each stub in the document's i18Ns array, in place, with the full record fetched by
     * its id. A stub whose reply is empty or parses to nothing stays as it is. The same array
     * instance is handed back.
     */
    private fun requestDocumentI18N(doc: MasterDataDocument, con: IHttpsConnection, callback: (Array<DocumentI18N>?) -> Unit) {
        val docList = doc.i18Ns
        if (docList.isNullOrEmpty()) {
            callback(null)
            return
        }

        for (i in docList.indices) {
            val entityReq = DocumentI18N::class.findAnnotation<EntityRequest>()
            val entName = entityReq?.entityName ?: "documentI18N"
            val idName = entityReq?.entityID ?: "id"
            val id = docList[i].id!!
            val result = con.requestData(entName, idName, id)
            if (result.isNullOrEmpty())
                continue

            val json = filterEntity(result)
            val list: Array<DocumentI18N> = Gson().fromJson(json, Array<DocumentI18N>::class.java)
            if (list.isNullOrEmpty())
                continue

            docList[i] = list[0]
        }

        callback(docList)
    }

    /**
     * Looks up languages by the "document" field, set to the document id. The whole parsed array
     * is passed on, even when it is empty.
     */
    private fun requestDocumentLanguages(doc: MasterDataDocument, con: IHttpsConnection, callback: (Array<DocumentLanguage>?) -> Unit) {
        val entityReq = DocumentLanguage::class.findAnnotation<EntityRequest>()
        val entName = entityReq?.entityName ?: "documentLanguage"
        val id = doc.id!!
        val result = con.requestData(entName, "document", id)
        if (result.isNullOrEmpty()) {
            callback(null)
            return
        }

        val json = filterEntity(result)
        val list: Array<DocumentLanguage> = Gson().fromJson(json, Array<DocumentLanguage>::class.java)
        callback(list)
    }
  
    /**
     * Blocks the calling thread until every document's loadDocumentBinary callback has run.
     */
    fun reloadDocuments(
        docs: List<Document>,
        con: IHttpsConnection = HttpsConnection,
        app: IApp = App.applicationContext()
    ) {
        var count = 0
        val syncObject = Object()
        
        for (document in docs) {
            GlobalScope.launch {
                coroutineScope {
                    // wait until reload method is loaded and executed
                    async {
                        // loadDocumentBinary calls its callback on every return path, so the
                        // counter can reach docs.size.
                        DocumentHandler().loadDocumentBinary(document, con, app) {
                            // allow to continue
                            synchronized(syncObject) {
                                count++
                                if (count == docs.size) syncObject.notifyAll()
                            }
                        }
                    }
                }
            }
        }

        // The check runs under the same lock as the increment, so a notifyAll that happened
        // earlier is not missed: if every callback has already run, count equals docs.size and
        // there is no wait. An empty list returns at once, since 0 is not below 0.
        synchronized(syncObject) {
            // wait until all documents are reloaded
            if (count < docs.size) syncObject.wait()
        }
    }

    internal fun checkLoadBinary(doc: Document, con: IHttpsConnection, app: IApp) {
        val mimes = doc.mimeType ?: return
        val mimeType = mimes.lowercase()
      
        // Matching is case-insensitive and by substring. A null or non-image MIME type leaves the
        // document alone, and the download result is ignored.
        if (mimeType.contains("image"))
            loadDocumentBinary(doc, con, app) {}
    }

    fun loadDocumentBinary(
        doc: Document,
        con: IHttpsConnection, app: IApp,
        callback: (Boolean) -> Unit
    ) {
        val fileNameOnFileSystem = doc.fileNameOnFileSystem
        // Reports false without touching the network when there is no target file name or download
        // URL.
        if (fileNameOnFileSystem.isNullOrEmpty()
                || doc.downloadUrl.isNullOrEmpty()) {
            callback(false)
            return
        }

        // check if file already exists
        if (app.checkFileExists(doc.fileNameOnFileSystem)) {
            callback(true)
            return
        }

        var inStream: InputStream? = null
        var fileStream: OutputStream? = null

        try {

            inStream = con.startDocumentDownload(doc.downloadUrl!!)
            if (inStream == null) {
                callback(false)
                return
            }

            // MODE_PRIVATE keeps the file private to the app and replaces any earlier content.
            fileStream = app.openFileOutput(doc.fileNameOnFileSystem, android.content.Context.MODE_PRIVATE)
            if (fileStream == null) {
                callback(false)
                return
            }

            // A missing size throws here and ends in the catch block, which deletes the file.
            downloadDocument(inStream, fileStream, doc.size!!)
          
            callback(true)
            return
        } catch (e: Exception) {
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("DocumentHandler", e)
            // A partial file would count as downloaded by the existence check above.
            app.deleteFile(doc.fileNameOnFileSystem)
        } finally {
            // Both streams are closed on every path out of the try, including the early returns.
            inStream?.close()
            fileStream?.close()
        }
        // Reached only after an exception, because every other path in the try returns.
        callback(false)
    }

    /**
     * Copies in chunks of up to 1024 bytes and writes the last chunk whole. For example, with size
     * 2500 and a longer stream, the reads are 1024, 1024 and 1024, so 3072 bytes are written.
     */
    private fun downloadDocument(inStream: InputStream, fileStream: OutputStream, size: Long) {

        var count = 0
        val buffer = ByteArray(1024)

        // Stops after the declared size; count is an Int compared with a Long size, so a file
        // beyond Int range would overflow the counter.
        while (count < size) {

            val len = inStream.read(buffer)

            // read returns -1 at end of stream; a stream shorter than size is an incomplete
            // download.
            if (len == -1)
                throw IOException("Download ended after $count of $size bytes")

            fileStream.write(buffer, 0, len)
            count += len

        }
    }

}
