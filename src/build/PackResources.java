import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Build step (generate-resources): writes the resources the game reads from the jar root.
 * - raw: the text tables of src/main/text/raw/NN-*.txt (table NN = line list of that file; lines starting with # are comments)
 * - the image sheets: blank placeholder PNGs, palette-indexed (PLTE + tRNS) as FrameCache's recolouring expects
 * - roledata, menudata: frame records
 * - silent sounds
 * Formats: BinFile.readHeader (container), TextPager.loadText (text table), Frame.load (frame record).
 * Usage: java src/build/PackResources.java <text dir> <output dir>
 */
public class PackResources {

    /** Role frames 0..430 (Level's phase tables): one part each, image frame % 292 of "new", of this size. */
    static final int ROLE_FRAMES = 431, ROLE_W = 60, ROLE_H = 90;

    /** File name extension of the sounds, as AudioPlayer opens them. */
    static final String SOUND_EXT = ".wav";

    /**
     * Each name becomes "<name>.wav" at the output root, the path AudioPlayer.prepare builds from
     * the same name.
     */
    static final String[] SOUNDS = {
        "cover", "choosemap", "zhuanye", "dashi", "cainiao", "gaoshou", "win", "lose", "press", "card",
        "g_throwcard", "b_throwcard", "g_tractor", "b_tractor", "g_getmain", "b_getmain", "g_kill", "b_kill"
    };

    /**
     * Image sheets: name, number of images (GameAssets/MainMenu/SplashScreen/MainScreen preload counts),
     * default size, then index=size or first-last=size where the code draws a larger region or a whole screen.
     */
    static final String[] SHEETS = {
        "eff 30 32x32 10=60x25 21=98x48",
        "prop 21 24x24 18-20=32x48",
        "map 9 48x32 0-2=320x240 7=120x20 8=90x76",
        "ui 60 24x24 1=47x11 4=56x20 6=220x120 7=16x8 14=16x8 16=18x18 19=90x95 20=120x20 22=65x85 23=120x44"
            + " 27=64x24 29=50x9 30=70x10 31=80x11 33=36x17 35=120x16 41=22x12 49=32x21 52=200x60 58=34x17",
        "new 292 " + ROLE_W + "x" + ROLE_H,
        "bg 16 32x32 0-4=320x240 5=320x80 7-9=60x30 10=10x240 12-15=320x100",
        "pai 11 25x34 4-6=15x30 7=28x8 8=6x104 9=18x117 10=46x30",
        "choose 14 32x32 0=11x10 1=40x24 4-11=80x120 13=45x64",
        "head 8 30x30",
        "load 8 8x8",
        "logo 2 160x80",
        "menu 52 48x48 0-7=320x240 20-21=44x12 22=141x56 23=62x15 27-29=60x20 43=42x130 44=48x110 45=42x130",
        "moregame 10 32x32 0=10x16 2=40x32 3=12x5 4-6=128x64 7=80x16 9=200x12",
    };

    /**
     * args[0] is the text directory and args[1] the output directory; a missing argument throws.
     * Files.write with no options creates or truncates, so a rerun replaces every output.
     */
    public static void main(String[] args) throws IOException {
        Path text = Path.of(args[0]);
        Path out = Path.of(args[1]);
        Files.createDirectories(out);
        for (String spec : SHEETS) {
            // Fields are name, count, default "WxH", then overrides. With "pai 11 25x34
            // 4-6=15x30", image 0 is 25x34 and image 5 is 15x30.
            String[] fields = spec.split(" ");
            int count = Integer.parseInt(fields[1]);
            List<byte[]> images = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int[] size = size(fields, i);
                images.add(png(size[0], size[1]));
            }
            // The sheet is written under its bare name, with no extension.
            Files.write(out.resolve(fields[0]), container(images));
        }
        Files.write(out.resolve("raw"), container(textTables(text.resolve("raw"))));

        List<byte[]> roles = new ArrayList<>();
        for (int i = 0; i < ROLE_FRAMES; i++) {
            // Frames 292..430 reuse images 0..138, so frame 300 shows image 8. dx = 30 is half the
            // 60 px width.
            roles.add(frame(ROLE_W, ROLE_H, i % 292, 0, ROLE_W / 2, 0));
        }
        Files.write(out.resolve("roledata"), container(roles));
        // Title screen frames 0-17, drawn by FrameCache.drawFixed at (42,-25): a full-screen part from "menu" (source 100)
        List<byte[]> menu = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            // i % 7 cycles images 0..6 of "menu", which its spec sizes at 320x240. dx, dy = -42,
            // 25 are the negatives of the (42,-25) drawing position.
            menu.add(frame(320, 240, i % 7, 100, -42, 25));
        }
        Files.write(out.resolve("menudata"), container(menu));

        for (String name : SOUNDS) {
            Files.write(out.resolve(name + SOUND_EXT), silentWav());
        }
    }

    /** Size of image i: the last override that covers i, else the default (field 2). */
    static int[] size(String[] fields, int i) {
        // The loop does not break, so where ranges overlap the later field wins. A single index
        // such as "7=" parses as first = last = 7.
        String size = fields[2];
        for (int k = 3; k < fields.length; k++) {
            String[] override = fields[k].split("=");
            String[] range = override[0].split("-");
            int first = Integer.parseInt(range[0]);
            int last = Integer.parseInt(range[range.length - 1]);
            if (i >= first && i <= last) {
                size = override[1];
            }
        }
        // A size that is not "WxH" with integers throws NumberFormatException and stops the build.
        String[] wh = size.split("x");
        return new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
    }

    /** BinFile container, bias 0: u8 bias, u16 N, N x s32 offsets (last = data length), data. */
    static byte[] container(List<byte[]> items) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The bias byte is always 0.
        out.writeByte(0);
        // The count includes the closing offset. Items of 10 and 5 bytes give count 3 and offsets
        // 0, 10, 15. writeShort keeps only the low 16 bits.
        out.writeShort(items.size() + 1);
        int offset = 0;
        // Offsets are relative to the start of the data area, which follows the offset table.
        out.writeInt(offset);
        for (byte[] item : items) {
            offset += item.length;
            out.writeInt(offset);
        }
        for (byte[] item : items) {
            out.write(item);
        }
        return bytes.toByteArray();
    }

    /** Text tables 0..n from the files NN-*.txt, in TextPager.loadText's format. */
    static List<byte[]> textTables(Path dir) throws IOException {
        List<Path> files;
        // Files.list holds the directory open until the stream is closed.
        try (var list = Files.list(dir)) {
            // Sorting compares whole path strings. Two-digit prefixes therefore sort in numeric
            // order. Files that do not end in .txt are ignored.
            files = list.filter(p -> p.toString().endsWith(".txt")).sorted().toList();
        }
        List<byte[]> tables = new ArrayList<>();
        for (Path file : files) {
            // Only the first two characters are parsed, so a name without two leading digits
            // throws NumberFormatException. A repeated NN fails too: a second "03-" file is
            // checked against 4.
            if (Integer.parseInt(file.getFileName().toString().substring(0, 2)) != tables.size()) {
                throw new IOException("text tables must be numbered 00, 01, ... without gaps: " + file);
            }
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                // Only lines whose first character is # are dropped. An indented # line and an
                // empty line are kept.
                if (!line.startsWith("#")) {
                    lines.add(line);
                }
            }
            // Tables 7-14 are the roles' speech: four parts of equal length, no empty line (Level.pickString)
            if (tables.size() >= 7 && (lines.size() % 4 != 0 || lines.contains(""))) {
                throw new IOException("speech table needs 4 equal parts of non-empty lines: " + file);
            }
            tables.add(textTable(file, lines));
        }
        return tables;
    }

    /** u16 line count, a u8 length (in chars) per line, s32 byte count, the lines' UTF-8 without separators. */
    static byte[] textTable(Path file, List<String> lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Line count as u16.
        out.writeShort(lines.size());
        for (String line : lines) {
            // The length is counted in Java chars, not bytes. "ab中" records 3 but adds 5 UTF-8
            // bytes, so a reader must decode rather than slice bytes.
            if (line.length() > 255) {
                throw new IOException("line longer than 255 chars in " + file + ": " + line);
            }
            out.writeByte(line.length());
        }
        String all = String.join("", lines);
        // The char total must fit a signed 16-bit value, 32767.
        if (all.length() > Short.MAX_VALUE) {
            throw new IOException("more than 32767 chars in " + file);
        }
        byte[] utf8 = all.getBytes(StandardCharsets.UTF_8);
        // The byte count differs from the sum of line lengths whenever a line holds non-ASCII
        // text.
        out.writeInt(utf8.length);
        out.write(utf8);
        return bytes.toByteArray();
    }

    /** Frame record with one part: u8 n, s16 originX, originY, width, height; part s16 id, u8 source, u8 layer, s16 dx, dy. */
    static byte[] frame(int width, int height, int image, int source, int dx, int dy) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // One part per record; origin is 0,0.
        out.writeByte(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(width);
        out.writeShort(height);
        // Index of the image within the sheet chosen by source.
        out.writeShort(image);
        out.writeByte(source);
        out.writeByte(1); // layer != 0: drawn by Level.drawFrontAndAnimate and FrameCache.drawFixed
        out.writeShort(dx);
        out.writeShort(dy);
        return bytes.toByteArray();
    }

    /**
     * Transparent 8-bit palette PNG; icon-sized images (12..160 px) get a faint grey outline so the layout shows.
     * Palette: 0 transparent, 1 grey at alpha 160.
     */
    static byte[] png(int w, int h) throws IOException {
        // Outline only when the short side is at least 12 and the long side at most 160: 24x24
        // gets one; 320x240, 8x8 and 11x10 do not.
        boolean outline = Math.min(w, h) >= 12 && Math.max(w, h) <= 160;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream. The pixels are read only after the block,
        // so IDAT is complete.
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                // Each scanline is w + 1 bytes: this filter byte, then one palette index per pixel
                // at 8 bits.
                z.write(0); // filter: none
                for (int x = 0; x < w; x++) {
                    z.write(outline && (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? 1 : 0);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        ihdr.write(new byte[] {8, 3, 0, 0, 0}); // 8 bits, palette colour, deflate, no filter method, no interlace
        chunk(out, "IHDR", header.toByteArray());
        // Index 0 is black and index 1 is grey 0x808080; tRNS gives them alpha 0 and 160.
        chunk(out, "PLTE", new byte[] {0, 0, 0, (byte) 0x80, (byte) 0x80, (byte) 0x80});
        chunk(out, "tRNS", new byte[] {0, (byte) 160});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    /**
     * The length is big-endian and excludes type and CRC. The CRC covers type and data only. The
     * cast keeps the low 32 bits of the CRC32 value.
     */
    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A quarter second of silence: RIFF/WAVE, PCM, mono, 8000 Hz, 8 bits (unsigned, 0x80 = silence). */
    static byte[] silentWav() throws IOException {
        // 2000 one-byte samples at 8000 Hz make 0.25 s.
        int samples = 2000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV fields are little-endian and DataOutputStream writes big-endian, hence reverseBytes.
        // 36 = "WAVE" 4 + fmt chunk 8 + 16 + data header 8.
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1)); // PCM
        out.writeShort(Short.reverseBytes((short) 1)); // mono
        out.writeInt(Integer.reverseBytes(8000)); // sample rate
        // Rate × block align = 8000 × 1.
        out.writeInt(Integer.reverseBytes(8000)); // bytes per second
        out.writeShort(Short.reverseBytes((short) 1)); // block align
        out.writeShort(Short.reverseBytes((short) 8)); // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) {
            out.writeByte(0x80);
        }
        return bytes.toByteArray();
    }
}
