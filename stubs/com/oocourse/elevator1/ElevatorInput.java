// Stands in for the setting's input/output library, com.oocourse.elevator1, which no registry serves.
package com.oocourse.elevator1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one request a line, e.g. 7-PRI-15-FROM-B2-TO-F5-BY-3: floors B4 to B1 and F1 to F7,
 * elevators 1 to 6. A line that does not fit is skipped with one line on standard error.
 */
public class ElevatorInput {
    private static final Pattern PERSON = Pattern.compile(
            "(\\d+)-PRI-(\\d+)-FROM-(B[1-4]|F[1-7])-TO-(B[1-4]|F[1-7])-BY-([1-6])");
    private final BufferedReader reader;

    public ElevatorInput(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * Blocks until the next valid line and returns its request, or null at the end of input.
     */
    public Request nextRequest() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = PERSON.matcher(line.trim());
                if (m.matches() && !m.group(3).equals(m.group(4))) {
                    return new PersonRequest(m.group(3), m.group(4), Integer.parseInt(m.group(1)),
                            Integer.parseInt(m.group(2)), Integer.parseInt(m.group(5)));
                }
                System.err.println("skipped request line: " + line);
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() throws IOException {
        reader.close();
    }
}
