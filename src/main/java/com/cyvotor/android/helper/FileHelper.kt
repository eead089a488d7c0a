package com.cyvotor.android.helper

import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.library.R

class FileHelper {
    companion object {

        /**
         * The word used in a file row's action text, as in "View this PDF".
         */
        fun getFileNameFromType(fileType: FileType): String {
            return when (fileType) {
                FileType.IMAGE -> "image"
                FileType.VIDEO -> "video"
                FileType.EMBED -> "link"
                FileType.PDF -> "PDF"
                FileType.EXCEL -> "spreadsheet"
                FileType.POWERPOINT -> "presentation"
                FileType.WORD -> "document"
                FileType.OTHER -> "file"
            }
        }

        /**
         * The icon of a file row, or null for types shown as media instead.
         */
        fun getImageResourceForFileType(fileType: FileType): Int? {
            return when (fileType) {
                FileType.PDF -> R.drawable.file_icon_pdf
                FileType.EXCEL -> R.drawable.file_icon_excel
                FileType.POWERPOINT -> R.drawable.file_icon_powerpoint
                FileType.WORD -> R.drawable.file_icon_word
                FileType.OTHER -> R.drawable.file_icon_other
                else -> null
            }
        }
    }
}
