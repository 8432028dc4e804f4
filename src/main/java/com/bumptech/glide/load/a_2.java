/*
 * Finds an image's orientation or type by asking a list of ImageHeaderParser objects in order and
 * returning the first answer that is not the "no result" value: -1 for orientation, UNKNOWN for
 * type. Each public method wraps its source (a rewindable file descriptor, an InputStream or a
 * ByteBuffer) in a small callback. The shared loops c and g run that callback once per parser.
 * Every parser reads the same source, so the descriptor callbacks rewind before and after each
 * read, and the stream callbacks reset to a mark.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {

    /**
     * Opens a new buffered stream over the descriptor for every parser, so one parser's reads
     * never shift the starting point of the next.
     */
    public static int a(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                InputStream stream = null;
                try {
                    // Rewinding before reading puts each parser at offset zero, whatever the
                    // previous read left behind.
                    FileDescriptor fileDescriptor = parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor();
                    stream = new RecyclableBufferedInputStream(SentryFileInputStream.Factory.create(new FileInputStream(fileDescriptor), fileDescriptor), arrayPool);
                    return parser.getOrientation(stream, arrayPool);
                } finally {
                    // The stream is still null if rewinding or building the stream threw, so there
                    // is nothing to close.
                    if (stream != null) {
                        try {
                            // Close errors are swallowed so they cannot replace the parser's
                            // result or the exception it threw.
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Leave the descriptor rewound for the next reader
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * A null stream gives -1 at once, without calling any parser.
     */
    public static int b(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool arrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // A stream that cannot mark is wrapped in a RecyclableBufferedInputStream, so reset can
        // return it to the start.
        final InputStream markableStream = !is.markSupported() ? new RecyclableBufferedInputStream(is, arrayPool) : is;
        // Under the InputStream contract, reset may fail if a parser reads more than this
        // 5242880-byte limit past the mark.
        markableStream.mark(5242880);
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markableStream, arrayPool);
                } finally {
                    // Resetting in finally returns the stream to the mark for the next parser or
                    // the caller, even when a parser throws.
                    markableStream.reset();
                }
            }
        });
    }

    /**
     * Runs one parser against the source captured by the enclosing method and returns its
     * orientation.
     */
    private interface f_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Returns the first answer that is not -1. If the parsers give -1 and then 6, the result is 6
     * and later parsers are not called. An empty list gives -1, and an exception from any parser
     * stops the loop and propagates.
     */
    private static int c(List<ImageHeaderParser> list, f_2 intParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = intParser.a(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Works like a, but calls getType, which receives only the stream and not the array pool.
     */
    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder parcel, final ArrayPool byteArrayPool) throws IOException {
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                InputStream stream = null;
                try {
                    FileDescriptor fileDescriptor = parcel.rewindAndGet().getFileDescriptor();
                    stream = new RecyclableBufferedInputStream(SentryFileInputStream.Factory.create(new FileInputStream(fileDescriptor), fileDescriptor), byteArrayPool);
                    return parser.getType(stream);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Leave the descriptor rewound for the next reader
                    parcel.rewindAndGet();
                }
            }
        });
    }

    /**
     * A null stream gives UNKNOWN without calling any parser. Otherwise this follows the same
     * mark-and-reset steps as b.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream markableStream = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        markableStream.mark(5242880);
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markableStream);
                } finally {
                    markableStream.reset();
                }
            }
        });
    }

    /**
     * Hands the same buffer to each parser with no rewinding step here. A null buffer gives
     * UNKNOWN.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                return parser.getType(buffer);
            }
        });
    }

    /**
     * Works like c but stops at the first type other than UNKNOWN. An empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, g_2 parser) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = parser.a(parsers.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
