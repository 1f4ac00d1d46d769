/*
 * Yields the next non-blank, trimmed line, serving lines queued in extraLines first and then lines
 * read from reader. advance stores the line in currentLine and returns true, or returns false at
 * end of input. It never clears currentLine, so callers must set it back to null after using a
 * line, or advance keeps reporting the same one. Queued lines are returned as they are, without
 * trimming or blank skipping.
 */
package com.alravo.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Queue;

public final class LineReader {
    public final Queue<String> extraLines;
    public final BufferedReader reader;
    public String currentLine;

    public LineReader(Queue extraLines, BufferedReader reader) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(extraLines, "extraLines");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reader, "reader");

        this.extraLines = extraLines;
        this.reader = reader;
    }

    public final boolean advance() throws IOException {
        if (this.currentLine != null) {
            return true;
        } else if (!this.extraLines.isEmpty()) {
            this.currentLine = this.extraLines.poll();
            return true;
        } else {
            do {
                this.currentLine = this.reader.readLine();
                final String line = this.currentLine;
                // At end of input currentLine is left null.
                if(line == null) {
                    return false;
                }

                // strip characters up to and including space from both ends
                int end = line.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    final int index = !startFound ? start : end;
                    // Characters at or below code 32, such as tab and carriage return, count as
                    // blank. For example, "\t ab \r" advances start to 'a', backs end off to 'b',
                    // and gives "ab".
                    final boolean isBlank = kotlin.jvm.internal.Intrinsics.compare(line.charAt(index), 32) <= 0;
                    if (!startFound) {
                        if (!isBlank) {
                            startFound = true;
                        } else {
                            start++;
                        }
                    } else {
                        if (!isBlank) {
                            break;
                        }
                        end--;
                    }
                }
                this.currentLine = line.subSequence(start, end + 1).toString();
            } while(this.currentLine.length() <= 0);

            return true;
        }
    }
}
