/*
 * Rewrites an apk's zip so that two resource type ids of package 0x7f trade places. main reads
 * every entry, runs chunk in place over resources.arsc and each .xml entry, then stores all
 * entries uncompressed and writes the new archive over the input path. chunk walks the binary
 * chunk tree recursively through children, sending each id it meets to swapInt and each type id
 * byte to swapType. The static a and b are set by main before any parsing, and swap, swapType and
 * chunk's package case read them.
 */
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step: swaps two resource type ids of package 0x7f in a resource apk built by aapt1, in
 * resources.arsc (type and type-spec chunks, the type name pool, every reference and bag key) and
 * in every compiled XML file (resource maps and attribute values).
 * Usage: java SwapResourceTypes.java resources.ap_ 0x01 0x02
 */
public class SwapResourceTypes {
    /**
     * The two type ids being exchanged; every use treats them symmetrically, so their order on the
     * command line does not matter.
     */
    static int a, b;

    public static void main(String[] args) throws Exception {
        Path apk = Path.of(args[0]);
        // Integer.decode takes hex with 0x or plain decimal, so 0x02 and 2 both give type 2.
        a = Integer.decode(args[1]);
        b = Integer.decode(args[2]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().equals("resources.arsc") || e.getName().endsWith(".xml")) {
                    ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                    // A chunk header is 8 bytes (type, header size, total size), so shorter
                    // entries are copied untouched.
                    if (data.length >= 8) chunk(buf, 0);
                }
                // A STORED entry must carry its size and CRC before putNextEntry, so each entry is
                // rebuilt from its name and written uncompressed whatever its first method was.
                ZipEntry copy = new ZipEntry(e.getName());
                copy.setMethod(ZipEntry.STORED);
                copy.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                copy.setCrc(crc.getValue());
                zip.putNextEntry(copy);
                zip.write(data);
                zip.closeEntry();
            }
        }
        // The archive is built in memory and written only after the try block has finished the
        // zip, because the input file is read until then.
        Files.write(apk, out.toByteArray());
    }

    static int swap(int id) {
        int type = (id >>> 16) & 0xff;
        if ((id >>> 24) != 0x7f || (type != a && type != b)) return id;
        // With a=1 and b=2, 0x7f010005 has type 1 and becomes 0x7f020005; ids of other packages,
        // such as 0x01010000, come back unchanged.
        return (id & 0xff00ffff) | ((type == a ? b : a) << 16);
    }

    static void swapInt(ByteBuffer buf, int at) {
        buf.putInt(at, swap(buf.getInt(at)));
    }

    /** A Res_value: references and attribute references (plain or dynamic) carry an id. */
    static void value(ByteBuffer buf, int at) {
        // Bytes 0-1 of a Res_value are its size, byte 3 its data type and bytes 4-7 its data;
        // other types such as strings or integers carry no id and are skipped.
        int type = buf.get(at + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) swapInt(buf, at + 4);
    }

    static void chunk(ByteBuffer buf, int at) {
        int type = buf.getShort(at) & 0xffff;
        int header = buf.getShort(at + 2) & 0xffff;
        int size = buf.getInt(at + 4);
        switch (type) {
            case 0x0002, 0x0003 -> children(buf, at + header, at + size); // table, xml
            case 0x0200 -> { // package: swap the two type names, then its type chunks
                // The type name pool offset sits after the 8-byte header, 4-byte package id and
                // 256-byte name. Type id N is string N-1 of that pool, so exchanging the two
                // offset slots exchanges the names without moving string bytes.
                int types = at + buf.getInt(at + 268);
                int offsets = types + (buf.getShort(types + 2) & 0xffff);
                int oa = buf.getInt(offsets + 4 * (a - 1));
                buf.putInt(offsets + 4 * (a - 1), buf.getInt(offsets + 4 * (b - 1)));
                buf.putInt(offsets + 4 * (b - 1), oa);
                children(buf, at + header, at + size);
            }
            case 0x0202 -> swapType(buf, at + 8); // type spec
            case 0x0201 -> { // type
                swapType(buf, at + 8);
                int count = buf.getInt(at + 12);
                // Entry offsets are relative to entriesStart at at+16, while the uint32 offset
                // table itself starts right after the header.
                int entries = at + buf.getInt(at + 16);
                for (int i = 0; i < count; i++) {
                    int offset = buf.getInt(at + header + 4 * i);
                    // -1 marks an index with no entry in this configuration.
                    if (offset == -1) continue;
                    int entry = entries + offset;
                    int entrySize = buf.getShort(entry) & 0xffff;
                    // Flag 0x0001 marks a map entry; a plain entry's Res_value follows its header
                    // directly.
                    if ((buf.getShort(entry + 2) & 0x0001) == 0) {
                        value(buf, entry + entrySize);
                        continue;
                    }
                    swapInt(buf, entry + 8); // parent
                    int maps = buf.getInt(entry + 12);
                    // Each map item is 12 bytes: a 4-byte attribute id, which may itself be a 0x7f
                    // id, then an 8-byte Res_value.
                    for (int m = 0, map = entry + entrySize; m < maps; m++, map += 12) {
                        swapInt(buf, map);
                        value(buf, map + 4);
                    }
                }
            }
            case 0x0180 -> { // xml resource map
                // The resource map is a bare array of attribute ids, 4 bytes each, filling the
                // rest of the chunk.
                for (int i = at + header; i < at + size; i += 4) swapInt(buf, i);
            }
            case 0x0102 -> { // xml start element
                int ext = at + header;
                int start = buf.getShort(ext + 8) & 0xffff;
                int attrSize = buf.getShort(ext + 10) & 0xffff;
                int count = buf.getShort(ext + 12) & 0xffff;
                // Attribute offsets count from the attribute extension; each attribute's typed
                // value sits 12 bytes in, after its namespace, name and raw value.
                for (int i = 0; i < count; i++) value(buf, ext + start + i * attrSize + 12);
            }
            case 0x0104 -> value(buf, at + header + 4); // xml cdata
            default -> { }
        }
    }

    static void children(ByteBuffer buf, int from, int to) {
        for (int at = from; at < to; at += buf.getInt(at + 4)) chunk(buf, at);
    }

    static void swapType(ByteBuffer buf, int at) {
        int id = buf.get(at) & 0xff;
        if (id == a || id == b) buf.put(at, (byte) (id == a ? b : a));
    }
}
