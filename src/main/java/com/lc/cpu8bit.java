/*
 * Translates a small instruction language into text lines of 8-bit binary words, writing one
 * output file per source file. main passes each path to compile, which opens the source, derives
 * the output path and hands a reader and that path to process. process reads line by line, splits
 * each line into a mnemonic and comma-separated operands, and dispatches to one encoder per
 * mnemonic. Each encoder returns one to three newline-terminated 8-character bit strings, which
 * process appends to the output. Register operands go through parse(Character) and numeric
 * operands through parse(String).
 */
package com.lc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;

public class cpu8bit {
    /**
     * Files are compiled in argument order, and any exception escaping compile ends the loop, so
     * later files are not processed.
     */
    public static void main(String[] args) throws IOException {
        for (String program : args) {
            cpu8bit.compile(program);
        }
    }

    public static void compile(String program) throws IOException {
        try(FileReader read = new FileReader(program, StandardCharsets.UTF_8)) {
            try(BufferedReader br = new BufferedReader(read)) {
                File f = new File(program);
                // Output goes next to the source: "<base name>x.txt"
                Path save = Path.of(f.getAbsoluteFile().getParent(), f.getName().split("\\.")[0] + "x.txt");
                System.out.println(save.toString());

                try {
                    cpu8bit.process(br, save.toString());
                } catch (Invalid e) {
                    // An Invalid line stops translation of this file only; the writer in process
                    // is closed on the way out, so lines already encoded stay in the output file.
                    e.printStackTrace();
                }
            }
        }
    }


    public static void process(BufferedReader reader, String saveas) throws IOException, Invalid {
        // Opening the FileWriter creates or truncates the output file before any source line is
        // read.
        try(FileWriter write = new FileWriter(saveas, StandardCharsets.UTF_8)) {
            try (BufferedWriter writer = new BufferedWriter(write)) {
                String sCurrentLine;

                while ((sCurrentLine = reader.readLine()) != null) {
                    // Splitting on a single space means operands must be written without spaces:
                    // "add r1, r2" yields command[1] = "r1," and operands ["r1"], so operands[1]
                    // fails and the line is reported as Invalid.
                    String[] command = sCurrentLine.split(" ");

                    // Length zero arises only for a line made entirely of spaces, since split
                    // drops trailing empty strings; an empty line gives [""] and fails at
                    // command[1] instead.
                    if (command.length == 0) {
                        throw new Invalid(sCurrentLine);
                    }

                    String[] operands = null;
                    try {
                        // Every mnemonic needs an operand token after the space, so a bare
                        // mnemonic is rejected here, before dispatch.
                        operands = command[1].split(",");
                    } catch (IndexOutOfBoundsException e) {
                        throw new Invalid(sCurrentLine, e);
                    }

                    // Mnemonics match case-insensitively. Operand indexing errors in the cases
                    // below are rethrown as Invalid, but IllegalStateException and
                    // NumberFormatException from parse are not caught here.
                    switch (command[0].toLowerCase()) {
                        case "add": {
                            try {
                                // Only operands[0] and operands[1] are used as register tokens;
                                // any further operands are ignored.
                                writer.write(cpu8bit.add(operands[0], operands[1]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        case "sub": {
                            try {
                                writer.write(cpu8bit.sub(operands[0], operands[1]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        case "addi": {
                            try {
                                // A third operand of "1" selects the one-byte form; any other
                                // value makes operands[3] the immediate, so "addi r1,r2,0,5" emits
                                // the word and then the byte for 5.
                                if (operands[2].equals("1"))
                                    writer.write(cpu8bit.addi(operands[0], operands[1]));
                                else
                                    writer.write(cpu8bit.addi(operands[0], operands[1], operands[3]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        case "subi": {
                            try {
                                // Same form selection as addi: "1" in the third slot means no
                                // immediate byte follows.
                                if (Objects.equals(operands[2], "1"))
                                    writer.write(cpu8bit.subi(operands[0], operands[1]));
                                else
                                    writer.write(cpu8bit.subi(operands[0], operands[1], operands[3]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        case "beq": {
                            try {
                                writer.write(cpu8bit.beq(operands[0], operands[1], operands[2]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        case "bnq": {
                            try {
                                writer.write(cpu8bit.bnq(operands[0], operands[1], operands[2]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        case "tran": {
                            try {
                                writer.write(cpu8bit.tran(operands[0]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        case "jmp": {
                            try {
                                writer.write(cpu8bit.jmp(operands[0]));
                            } catch (IndexOutOfBoundsException e) {
                                throw new Invalid(sCurrentLine, e);
                            }
                            break;
                        }
                        // Unknown mnemonics are reported with the offending line.
                        default:
                            throw new Invalid(sCurrentLine);
                    }
                }
            }
        }
    }

    /**
     * Encodes a register digit from 0 to 3 as two bits; any other character throws
     * IllegalStateException, which is unchecked and escapes process.
     */
    public static String parse(Character c) {
        return switch (c) {
            case '0' -> "00";
            case '1' -> "01";
            case '2' -> "10";
            case '3' -> "11";
            default -> throw new IllegalStateException("Unexpected value: " + c);
        };
    }

    public static String parse(String d) {
        // Integer.toBinaryString drops leading zeros and renders negatives as 32-bit two's
        // complement.
        String dd = Integer.toBinaryString(Integer.parseInt(d));
        // Anything longer than 8 bits keeps only the low 8: -3 becomes "11111101", and 300
        // (100101100) becomes "00101100".
        if (dd.length() > 8) {
            return (dd.substring(dd.length() - 8));
        } else if (dd.charAt(0) == '-') {
            dd = dd.substring(1);
            return String.format("%8s", dd).replace(' ', '1');
        }
        // Shorter values are left-padded with zeros to 8 characters, so 5 gives "00000101".
        return String.format("%8s", dd).replace(' ', '0');
    }

    /**
     * Builds an 8-bit word from a 3-bit opcode, two 2-bit register fields read from the second
     * character of each operand, and a final flag bit; add r1,r2 gives "000"+"01"+"10"+"0" =
     * "00001100".
     */
    public static String add(String a1, String a2) {
        String k = "";
        k += "000";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "0";
        return k + "\n";
    }

    /**
     * Shares add's opcode 000 and differs only in the final bit, which is set to 1.
     */
    public static String sub(String a1, String a2) {
        String k = "";
        k += "000";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "1";
        return k + "\n";
    }

    /**
     * Flag bit 0 marks the word as followed by a second line holding the immediate as 8 bits; addi
     * r1,r2,0,5 outputs "00101100" then "00000101".
     */
    public static String addi(String a1, String a2, String a3) {
        String k = "";
        k += "001";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "0";
        k = k + "\n" + parse(a3);
        return k + "\n";
    }

    /**
     * In the two-operand form the flag bit is 1 and no immediate line is written, so only one word
     * is emitted.
     */
    public static String addi(String a1, String a2) {
        String k = "";
        k += "001";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "1";
        return k + "\n";

    }

    /**
     * Uses opcode 010 with flag 1; like the two-operand addi, it emits a single word.
     */
    public static String subi(String a1, String a2) {
        String k = "";
        k += "010";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "1";
        return k + "\n";
    }

    /**
     * Uses opcode 010 with flag 0, followed by the immediate byte from parse(String).
     */
    public static String subi(String a1, String a2, String a3) {
        String k = "";
        k += "010";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "0";
        k += "\n" + parse(a3);
        return k + "\n";
    }

    /**
     * Emits three lines: the opcode-011 word with both registers and flag 0, the third operand as
     * a byte, then the fixed byte "11100000".
     */
    public static String beq(String a1, String a2, String a3) {
        String k = "";
        k += "011";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "0";
        k += "\n" + parse(a3);
        k += "\n" + "11100000";
        return k + "\n";
    }

    /**
     * Same three-line layout as beq, but with opcode 100.
     */
    public static String bnq(String a1, String a2, String a3) {
        String k = "";
        k += "100";
        k += parse(a1.charAt(1));
        k += parse(a2.charAt(1));
        k += "0";
        k += "\n" + parse(a3);
        k = k + "\n" + "11100000";
        return k + "\n";
    }

    /**
     * Takes one register, fills the second register field and the flag with zeros, then adds an
     * all-zero second byte, so tran r3 gives "10111000" and "00000000".
     */
    public static String tran(String a1) {
        String k = "";
        k += "101";
        k += parse(a1.charAt(1));
        k = k + "000" + "\n" + "00000000";
        return k + "\n";
    }

    /**
     * Reads the whole first operand as a number, not a register, and emits the fixed word
     * "11000000", the target byte from parse(String), then the fixed byte "11100000"; jmp 4 has
     * "00000100" as its middle line.
     */
    public static String jmp(String a1) {
        String k = "";
        k = k + "11000000" + "\n" + parse(a1) + "\n" + "11100000";
        return k + "\n";
    }

}
