package de.fenvora.conexoapplite

import androidx.annotation.StringRes
import java.io.FileNotFoundException
import java.io.OutputStream

/**
 * wird von App implementiert
 */
interface IApp{

   /**
    * Same signature as Context.openFileOutput, so App fulfils this through its inherited Context
    * method.
    */
   @Throws(FileNotFoundException::class)
   abstract fun openFileOutput(fileNameOnFileSystem: String, mode: Int): OutputStream

   abstract fun checkFileExists(fileNameOnFileSystem: String?) : Boolean

   /**
    * Same signature as Context.deleteFile, so App fulfils this through its inherited Context
    * method.
    */
   abstract fun deleteFile(fileNameOnFileSystem: String): Boolean

   abstract fun getTextFromResource(@StringRes id: Int): String
}
