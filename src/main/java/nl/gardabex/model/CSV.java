/*
 * Turns text into a header-to-column map and rows of raw cells. Only preparse fills the fields.
 * Cells keep their spaces, and only header names are trimmed.
 */
package nl.gardabex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CSV file split into cells: the first line is the header, every other non-empty line a row.
 * Cells are split on a regular expression, so "[---]" files and comma files share this code.
 * Empty cells are kept; a row whose cell count differs from the header's makes the file malformed.
 */
public class CSV {
    public Map<String, Integer> headerMap;
    public int numRows;
    public String[][] content;

    public static CSV preparse(String fileContent, String separatorRegex) throws Exception {
        // Splits on LF or CRLF, so files from either line ending parse alike.
        String[] lines = fileContent.split("\r?\n");
        // Empty input still splits to one empty line, which this check catches.
        if (lines.length == 0 || lines[0].isEmpty()) {
            throw new Exception("csv has no header");
        }
        // The -1 limit keeps trailing empty cells: with a comma separator, "a,b," gives three
        // cells, not two.
        String[] header = lines[0].split(separatorRegex, -1);
        CSV csv = new CSV();
        csv.headerMap = new HashMap<String, Integer>();
        for (int i = 0; i < header.length; i++) {
            // If two header names are the same after trimming, the later column wins.
            csv.headerMap.put(header[i].trim(), i);
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (int l = 1; l < lines.length; l++) {
            // Lines that hold only whitespace are skipped and never counted as rows.
            if (lines[l].trim().isEmpty()) continue;
            String[] cells = lines[l].split(separatorRegex, -1);
            if (cells.length != header.length) {
                // The number is 1-based and counts skipped blank lines, so it matches the line in
                // the file.
                throw new Exception("line " + (l + 1) + " has " + cells.length + " cells, the header " + header.length);
            }
            rows.add(cells);
        }
        csv.numRows = rows.size();
        csv.content = rows.toArray(new String[csv.numRows][]);
        return csv;
    }
}
