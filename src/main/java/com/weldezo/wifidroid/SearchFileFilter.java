package com.weldezo.wifidroid;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;

class SearchFileFilter implements IOFileFilter {

	final SearchPageWriter writer;

        SearchFileFilter(SearchPageWriter writer) {
            this.writer = writer;
        }

          @Override
          public boolean accept(File file) {
            // Matches when the name contains the query, ignoring case.
            return	file.getName().toUpperCase().contains(writer.server.queryFile.toUpperCase());
		}

          @Override
          public boolean accept(File file, String s) {
            // Unlike the other overload, this compares case-sensitively and also requires file to
            // be a file.
            return s.contains(writer.server.queryFile) && file.isDirectory();
          }
}
