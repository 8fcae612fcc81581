/*
 * Accepts a file only when its name ends in .pdf or .txt, ignoring case, as a java.io.FileFilter.
 */
package com.zentaza.doctalk.common.helpers;

import java.io.File;
import java.io.FileFilter;

public class DocumentFileFilter implements FileFilter {

    // Only pdf and txt files are accepted
    private final String[] okFileExtensions = new String[]{"pdf", "txt"};

    @Override
    public boolean accept(File file) {
        boolean isOk = false;
        for (String extension : okFileExtensions) {
            // The dot is added before each extension, so "Report.PDF" matches but "mypdf" does
            // not.
            if (file.getName().toLowerCase().endsWith("." + extension)) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }
}
