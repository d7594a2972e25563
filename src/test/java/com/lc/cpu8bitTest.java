/*
 * Tests for the cpu8bit assembler, which turns assembly text into lines of eight binary digits
 * written to a text file. One test compiles a source file through compile and checks every output
 * line. Another runs main with a bare file name, and a third feeds text straight to process to
 * check failures. Reading "prog.asm" produces "progx.txt" in the same folder.
 */
package com.lc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class cpu8bitTest {
    /**
     * JUnit makes a fresh folder for each test, so output files from different tests cannot clash.
     */
    @TempDir
    Path dir;

    @Test
    void compileWritesCodeBesideSource() throws IOException {
        Path source = dir.resolve("prog.asm");
        Files.writeString(source, String.join("\n", "add r1,r2", "sub r3,r0", "addi r1,r2,1",
                "addi r1,r2,0,5", "subi r2,r3,1", "subi r2,r3,0,-3", "beq r1,r2,12",
                "bnq r0,r3,300", "tran r2", "jmp 7") + "\n");
        cpu8bit.compile(source.toString());
        // Ten source lines give nineteen output lines, so some instructions write more than one
        // line.
        assertEquals(List.of("00001100", "00011001", "00101101", "00101100", "00000101", "01010111",
                "01010110", "11111101", "01101100", "00001100", "11100000", "10000110", "00101100",
                "11100000", "10110000", "00000000", "11000000", "00000111", "11100000"),
                Files.readAllLines(dir.resolve("progx.txt")));
    }

    @Test
    void bareNameWritesInCurrentFolder() throws IOException {
        Path source = Path.of("bare.asm");
        // Relative paths resolve against the working folder, so the finally block deletes both
        // files even when the assertion fails.
        Path out = Path.of("barex.txt");
        try {
            Files.writeString(source, "jmp 7\n");
            cpu8bit.main(new String[] {"bare.asm"});
            assertEquals(List.of("11000000", "00000111", "11100000"), Files.readAllLines(out));
        } finally {
            Files.deleteIfExists(source);
            Files.deleteIfExists(out);
        }
    }

    @Test
    void badLinesThrowInvalid() throws IOException {
        Path out = dir.resolve("badx.txt");
        Invalid unknown = assertThrows(Invalid.class, () -> cpu8bit.process(
                new BufferedReader(new StringReader("add r1,r2\nmov r1,r2\n")), out.toString()));
        assertEquals("mov r1,r2", unknown.getMessage());
        // The first line's output survives the throw, so lines are written as they are read, not
        // after the whole input parses.
        assertEquals(List.of("00001100"), Files.readAllLines(out));

        Invalid missing = assertThrows(Invalid.class, () -> cpu8bit.process(
                new BufferedReader(new StringReader("add r1\n")), out.toString()));
        assertEquals("add r1", missing.getMessage());
        // A missing operand keeps the original index error as the cause.
        assertInstanceOf(IndexOutOfBoundsException.class, missing.getCause());
    }

    @Test
    void registerPastR3Throws() {
        // Only digits up to 3 are accepted as register numbers.
        assertThrows(IllegalStateException.class, () -> cpu8bit.parse('4'));
    }
}
