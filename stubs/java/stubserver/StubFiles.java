// Stand-in for the app's REST backend: the stored files (seeded placeholders and uploads) it serves under relative paths.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Files by path ("/files/..."), each with its content type. Seeded ones are plain placeholders made here. */
public class StubFiles {

    public static class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Map<String, StoredFile> files = new HashMap<>();

    public void clear() {
        files.clear();
    }

    public void put(String path, String contentType, byte[] bytes) {
        files.put(path, new StoredFile(contentType, bytes));
    }

    public void remove(String path) {
        files.remove(path);
    }

    public StoredFile get(String path) {
        return files.get(path);
    }

    public boolean has(String path) {
        return files.containsKey(path);
    }

    /** A seeded placeholder: kind "png" (solid colour), "pdf" (one page of text) or "mp4" (a bare file-type box). */
    public void putPlaceholder(String path, String kind, String colorOrText) {
        switch (kind) {
            case "png":
                put(path, "image/png", solidPng(320, 200, colorOrText));
                break;
            case "pdf":
                put(path, "application/pdf", onePagePdf(colorOrText));
                break;
            case "mp4":
                put(path, "video/mp4", bareMp4());
                break;
            default:
                put(path, "text/plain", colorOrText.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String contentTypeFor(String fileName, String partType) {
        String lower = fileName == null ? "" : fileName.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (partType != null && !partType.contains("*")) return partType;
        return "application/octet-stream";
    }

    /** The app's FileType constant for a file. */
    public static String fileTypeFor(String fileName, String contentType) {
        String lower = fileName == null ? "" : fileName.toLowerCase();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("image/") || lower.matches(".*\\.(png|jpe?g|gif|webp)$")) return "IMAGE";
        if (type.startsWith("video/") || lower.matches(".*\\.(mp4|mov|3gp|avi)$")) return "VIDEO";
        if (lower.endsWith(".pdf") || type.contains("pdf")) return "PDF";
        if (lower.matches(".*\\.(xls|xlsx|csv)$")) return "EXCEL";
        if (lower.matches(".*\\.(ppt|pptx)$")) return "POWERPOINT";
        if (lower.matches(".*\\.(doc|docx)$")) return "WORD";
        return "OTHER";
    }

    static byte[] solidPng(int width, int height, String color) {
        int rgb = Integer.parseInt(color.replace("#", ""), 16);
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row, 0, row.length);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;  // bit depth
        header[9] = 2;  // colour type: RGB
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }

    static byte[] onePagePdf(String text) {
        String safe = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + safe + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Only the leading "ftyp" box of an MP4: enough for type sniffing, not for playback. */
    static byte[] bareMp4() {
        return new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
    }
}
