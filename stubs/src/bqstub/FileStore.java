/*
 * Part of the stand-in servers (not the product's servers): the files the attachment and
 * offline-file stand-ins receive, kept under a folder of the stand-in's by file id, with the MD5
 * the sender announced and how much of each has arrived.
 */
package bqstub;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;

final class FileStore
{
    /** Go on from the bytes already here. */
    static final int GO_ON = 0;

    /** The file is too large. */
    static final int TOO_LARGE = 2;

    /** Send again from the start. */
    static final int RESTART = 3;

    /** The whole file is already here. */
    static final int ALREADY_THERE = 5;

    private final File dir;

    volatile long maxSize;

    FileStore(File dir, long maxSize)
    {
        this.dir = dir;
        this.maxSize = maxSize;
        dir.mkdirs();
    }

    File file(long id)
    {
        return new File(dir, Long.toString(id));
    }

    File thumb(long id)
    {
        return new File(dir, id + "_small");
    }

    private File part(long id)
    {
        return new File(dir, id + ".part");
    }

    private File md5(long id)
    {
        return new File(dir, id + ".md5");
    }

    /** The state for an upload of size bytes with this MD5; have() tells where it goes on. */
    synchronized int uploadState(long id, long size, String checksum) throws IOException
    {
        if (size > maxSize)
        {
            return TOO_LARGE;
        }
        if (file(id).isFile() && Site.md5(file(id)).equalsIgnoreCase(checksum))
        {
            return ALREADY_THERE;
        }
        File md5 = md5(id);
        if (part(id).isFile() && md5.isFile()
                && !new String(Files.readAllBytes(md5.toPath()), StandardCharsets.UTF_8).equalsIgnoreCase(checksum))
        {
            part(id).delete();
            write(md5, checksum);
            return RESTART;
        }
        write(md5, checksum);
        return GO_ON;
    }

    long have(long id)
    {
        return part(id).length();
    }

    private static void write(File f, String s) throws IOException
    {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Appends what follows on in up to size bytes; true once the file is whole and matches its
     * MD5. A picture gets a thumbnail.
     */
    boolean receive(long id, long size, DataInputStream in, boolean isPicture) throws IOException
    {
        File part = part(id);
        OutputStream out = new FileOutputStream(part, true);
        try
        {
            byte[] buf = new byte[8192];
            long left = size - part.length();
            while (left > 0)
            {
                int len = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (len < 0)
                {
                    return false;
                }
                out.write(buf, 0, len);
                left -= len;
            }
        }
        finally
        {
            out.close();
        }
        String expected = new String(Files.readAllBytes(md5(id).toPath()), StandardCharsets.UTF_8);
        if (!Site.md5(part).equalsIgnoreCase(expected))
        {
            return false;
        }
        file(id).delete();
        if (!part.renameTo(file(id)))
        {
            throw new IOException("cannot keep file " + id);
        }
        if (isPicture)
        {
            makeThumb(id);
        }
        return true;
    }

    /** A copy of the picture at most 200 px on its longer side; the picture itself if it is not one. */
    private void makeThumb(long id) throws IOException
    {
        BufferedImage img = ImageIO.read(file(id));
        if (img == null)
        {
            Files.copy(file(id).toPath(), thumb(id).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        double scale = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale));
        int h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ImageIO.write(small, "jpg", thumb(id));
    }

    /** Stores a whole file at once, as the public account's own upload. */
    void put(long id, File src) throws IOException
    {
        Files.copy(src.toPath(), file(id).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Sends f from byte start to its end. */
    static void send(File f, long start, OutputStream out) throws IOException
    {
        InputStream in = new FileInputStream(f);
        try
        {
            long skipped = in.skip(start);
            if (skipped != start)
            {
                throw new IOException("cannot skip to " + start);
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            out.flush();
        }
        finally
        {
            in.close();
        }
    }
}
