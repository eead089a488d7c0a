/*
 * Builds multipart upload parts from files and sorts files by extension. Each conversion wraps the
 * file in a ProgressRequestBody, sets a media type from the path suffix, and names the form part.
 * convertFilesToMultiParts feeds each file, with its position and the list size, through that same
 * path. The type checks compare only the end of the path and are case-sensitive, so the file name
 * alone decides the classification.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.api.model.FileType
import okhttp3.MultipartBody
import java.io.File

/**
 * <p class="note"><b>Note:</b> Use this to do a do a number of operations on attachments and files for users </p>
 */
class AttachmentsHelper {

    companion object {
        private fun getMediaType(file: File): String {
            return if (file.path.endsWith("png") || file.path.endsWith("jpg") || file.path.endsWith("gif") || file.path.endsWith("mov") || file.path.endsWith("mp4") || file.path.endsWith("mpg")|| file.path.endsWith("mp3"))
                "image/*"
            else
                "text/*"
        }

        fun convertFileToMultiPart(file: File, fileName: String): MultipartBody.Part {
            // A lone file is passed position 0 with a total of 1.
            val itemBody = ProgressRequestBody(file,0,1)
            itemBody.setMediaType(getMediaType(file))
            return MultipartBody.Part.createFormData(fileName, file.name, itemBody)
        }

        /**
         * Works like the single-file form, but passes the caller's position and total to the
         * request body.
         */
        fun convertFileToMultiPart(totalFiles: Int, index: Int, file: File, fileName: String): MultipartBody.Part {
            val itemBody = ProgressRequestBody(file,index,totalFiles)
            itemBody.setMediaType(getMediaType(file))
            return MultipartBody.Part.createFormData(fileName, file.name, itemBody)
        }

        fun convertFileToMultiPartWithFileIndex(totalFiles: Int, index: Int, file: File, fileName: String): MultipartBody.Part {
            val itemBody = ProgressRequestBody(file,index,totalFiles)
            itemBody.setMediaType(getMediaType(file))
            return MultipartBody.Part.createFormData(fileName, file.name, itemBody)
        }


        fun getVideoFiles(files: ArrayList<File>): ArrayList<File> {
            val videosList = ArrayList<File>()
            for (file in files) {
                if (isVideo(file)) {
                    videosList.add(file)
                }
            }
            return videosList
        }

        fun getNonVideoFiles(files: ArrayList<File>): ArrayList<File> {
            val nonVideosList = ArrayList<File>()
            for (file in files) {
                if (!isVideo(file)) {
                    nonVideosList.add(file)
                }
            }
            return nonVideosList
        }

        fun convertFilesToMultiParts(files: ArrayList<File>): ArrayList<MultipartBody.Part> {
            val filesAsMultiPartList = ArrayList<MultipartBody.Part>()
            // Part names start at one: three files yield "file1", "file2" and "file3", with
            // indices 0 to 2 and a total of 3.
            for ((index, file) in files.withIndex()) {
                filesAsMultiPartList.add(
                    convertFileToMultiPart(
                        files.size,
                        index,
                        file,
                        String.format("file%d", index + 1)
                    )
                )
            }
            return filesAsMultiPartList
        }

        fun isVideo(file: File): Boolean {
            // Only lowercase ".mp4" and ".mov" count, so "clip.MP4" is not treated as a video.
            return file.absolutePath.endsWith(".mp4") || file.absolutePath.endsWith(".mov")
        }

        fun isImage(file: File): Boolean {
            return file.absolutePath.endsWith(".png") || file.absolutePath.endsWith(".jpg") || file.absolutePath.endsWith(".jpeg")
        }

        fun getAttachmentType(file: File): FileType {
            // Checks run top to bottom and the first match wins, so videos and images are settled
            // before the document extensions. For example, "report.xlsx" falls to EXCEL, while
            // "report.XLSX" matches nothing and returns OTHER.
            return when {
                isVideo(file) -> FileType.VIDEO
                isImage(file) -> FileType.IMAGE
                file.path.endsWith(".pdf") -> FileType.PDF
                file.path.endsWith(".csv") || file.path.endsWith(".xlsx") || file.path.endsWith(".xlsb") -> FileType.EXCEL
                file.path.endsWith(".pptx") || file.path.endsWith(".ppt") -> FileType.POWERPOINT
                file.path.endsWith(".doc") || file.path.endsWith(".docx") -> FileType.WORD
                else -> FileType.OTHER
            }
        }
    }
}
