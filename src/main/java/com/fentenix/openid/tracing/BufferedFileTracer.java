/*
 * Buffers formatted trace events in memory and appends them to a log file on a dedicated
 * HandlerThread, with periodic upload. write may run on any thread and appends to currentBuffer.
 * When that buffer is full, or each flush interval, the worker swaps the two buffers and writes
 * the pending one under a file lock. MSG_UPLOAD first flushes, then hands the handler to
 * StatisticsUploader if the file has content. An UPLOAD_FAIL or MSG_CLEAR arriving on the handler
 * ends the upload, and MSG_CLEAR also deletes the file.
 */
package com.fentenix.openid.tracing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fentenix.openid.common.DeviceInfo;
import com.fentenix.openid.common.StorageStats;
import com.fentenix.openid.core.event.TraceEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;
import java.util.Map;

/**
 * 特点:写入数据缓冲，依赖消息写入文件
 * 1、write()后所有消息写入内存
 * 2、缓冲内存满的时候，所有消息写入文件
 * 3、时间达到一个值，流程同2
 * */
public final class BufferedFileTracer extends BaseTracer implements Handler.Callback {
	// 写入日志
	private static final int MSG_FLUSH = 1024;
	// 上传日志
	private static final int MSG_UPLOAD = 1025;
	// 删除
	static final int MSG_CLEAR = 1026;
	
	// 上传失败
	static final int UPLOAD_FAIL = 1027;
	
	private TracerConfig config;
	private FileOutputStream outputStream;
	/**
	 * Scratch array sized to the configured buffer size and reused by every writeTo call.
	 */
	private char[] charBuffer;
	
	/**
	 * The two buffers alternate roles: currentBuffer receives writes while pendingBuffer is
	 * written to the file, and flushBuffer swaps them.
	 */
	private volatile TraceBuffer primaryBuffer;
	private volatile TraceBuffer secondaryBuffer;
	private volatile TraceBuffer currentBuffer;
	private volatile TraceBuffer pendingBuffer;
	private HandlerThread workerThread;
	private Handler handler;
	
	/**
	 * Blocks flushBuffer from re-entering itself on the worker thread.
	 */
	private volatile boolean flushing = false;
	
	/**
	 * Set and cleared in handleMessage; while set, flushes and new uploads are skipped, so events
	 * stay in memory.
	 */
	boolean uploading = false;
	
	public BufferedFileTracer(TracerConfig config) {
		this(TracerExecutor.defaultExecutor, config);
	}
	
	private BufferedFileTracer(TracerExecutor executor, TracerConfig config) {
		super(executor);
		this.config = config;
		primaryBuffer = new TraceBuffer();
		secondaryBuffer = new TraceBuffer();
		currentBuffer = primaryBuffer;
		pendingBuffer = secondaryBuffer;
		charBuffer = new char[config.getBufferSize()];
		// Opens the configured file in append mode unless free space is below maxTotalSize or the
		// config has no file; the stream is kept in outputStream, so the return value is not
		// needed.
		openLogStream();
		workerThread = new HandlerThread(config.getThreadName(), config.getThreadPriority());
		if (workerThread != null) {
			workerThread.start();
		}
		if (workerThread.isAlive()) {
			handler = new Handler(workerThread.getLooper(), this);
		}

		// Both timers start here, and each handled message re-arms its own timer, so they keep
		// running for the tracer's lifetime.
		scheduleFlush();
		scheduleUpload();
	}
	
	private void scheduleFlush() {
		handler.sendEmptyMessageDelayed(MSG_FLUSH, config.getFlushInterval());
	}
	
	private void scheduleUpload() {
		handler.sendEmptyMessageDelayed(MSG_UPLOAD, config.getUploadInterval());
	}
	
	private void flushBuffer() {
		if (Thread.currentThread() != workerThread || flushing) {
			// make sure flushBuffer runs on worker thread
			// and don't allow re-entrance
			return;
		}
		flushing = true;
		// Swap the primaryBuffer and secondaryBuffer in this synchronized block,
		// then in outside block, writeTo writes the content of pendingBuffer and clear empties it
		synchronized (this) {
			if (currentBuffer == primaryBuffer) {
				currentBuffer = secondaryBuffer;
				pendingBuffer = primaryBuffer;
			} else {
				currentBuffer = primaryBuffer;
				pendingBuffer = secondaryBuffer;
			}
		}
				
		FileLock fileLock = null;
		try {
			FileOutputStream stream = openLogStream();
			if (stream != null) {
				// FileChannel.lock takes an exclusive lock and blocks until it is granted; the
				// finally block releases it.
				fileLock = stream.getChannel().lock();
				// The writer is not closed here, since closing it would also close the shared
				// outputStream.
				OutputStreamWriter writer = new OutputStreamWriter(stream);
				pendingBuffer.writeTo(writer, charBuffer);
			}
		} catch (Exception e) {
			Log.e("FileTracer", "flushBuffer fail!", e);
		} finally {
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (Exception e) { }
			}
			// The pending buffer is emptied even when writing threw or no stream was available, so
			// those events are not written later.
			pendingBuffer.clear();
		}
		flushing = false;
	}

	/**
	 * File behind the open stream; null before the first open and after MSG_CLEAR deletes it.
	 */
	private File logFile;
	
	private FileOutputStream openLogStream() {
		boolean reset = false;
		File file = config.getLogFile();
		if (logFile != null && (!logFile.exists() || !logFile.canWrite())) { 
			// logFile is not accessible
			// check if it is caused by external sd card is unmounted
			if (StatisticsTracer.isPreferExternal()
					&& StatisticsTracer.getExternalStats() == null) {
				config.setLogFile(DeviceInfo.getInternalDir());
				file = config.getLogFile();
				StatisticsTracer.resetPreferExternal();
			}
			reset = true;
		}

		FileOutputStream stream = outputStream;
		// Once the file grows past getMaxFileSize, null is returned and nothing more is written
		// until the file is deleted.
		if (logFile != null && logFile.length() > config.getMaxFileSize()) {
			stream = null;
		} else {
			if (StatisticsTracer.preferExternal) { // Check external sd card
				StorageStats stats = StatisticsTracer.getExternalStats();
				// Less free space than maxTotalSize on the chosen storage also stops writing by
				// returning null.
				if (stats != null && stats.getFreeBytes() < StatisticsTracer.maxTotalSize) {
					return null;
				}
			} else { // Check data partition
				StorageStats stats = StatisticsTracer.getDataStats();
				if (stats != null && stats.getFreeBytes() < StatisticsTracer.maxTotalSize) {
					return null;
				}
			}

			// The stream is reopened only on a forced reset or a changed target file; on the first
			// call logFile is null, so any configured file counts as changed.
			if (reset || (file != null && !file.equals(logFile))) {
				logFile = file;
				try {
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
				} catch (Exception e) {
				}
				try {
					// Append mode keeps content already in the file.
					outputStream = new FileOutputStream(logFile, true);
					stream = outputStream;
				} catch (IOException e) {
					return null;
				}
			}
		}
		return stream;
	}
	
	public final TracerConfig getConfig() {
		return config;
	}
	
	@Override
	protected final void write(String trackerName, String action, Map values) {
		String log = new TraceEvent(trackerName, action, values).format();

		// The event goes into whichever buffer is current at that moment.
		currentBuffer.append(log);

		// A full buffer triggers an immediate flush; removing the delayed MSG_FLUSH first leaves
		// only one queued.
		if (currentBuffer.size() >= config.getBufferSize()) { // If needFlush.
			// 先移除FLUSH消息
			if (handler.hasMessages(MSG_FLUSH)) {
				handler.removeMessages(MSG_FLUSH);
			}
			handler.sendEmptyMessage(MSG_FLUSH);
		}
	}
	
	public final void requestUpload() {
		// 统计需要立刻上传
		if (handler.hasMessages(MSG_UPLOAD)) {
			handler.removeMessages(MSG_UPLOAD);
		}
		handler.sendEmptyMessage(MSG_UPLOAD);
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		// While uploading, nothing is flushed, but the periodic flush and upload are still re-armed.
		case MSG_FLUSH:
			// 优化，上传时不写入
			if (!uploading) {
				// flush dirty data
				flushBuffer();
			}
			// request a new flush after a configured period of time
			scheduleFlush();
			break;
		case MSG_UPLOAD:
			// A MSG_UPLOAD that arrives while an upload is running does nothing except reschedule.
			if (!uploading) {
				uploading = true;
				// 防止统计上传删除了当前还没写入日志
				flushBuffer();
				// A missing or empty file ends the attempt at once by clearing uploading.
				if (null != logFile && logFile.length() > 0) {
					StatisticsUploader.upload(StatisticsUploader.UPLOAD_TYPE, handler);
				} else {
					uploading = false;
				}
			}
			// Schedule next upload.
			scheduleUpload();
			break;
		case UPLOAD_FAIL:
			Log.e("FileTracer", "upload the statistics fail!!!");
			// The file is kept, so the next MSG_UPLOAD tries again with its contents.
			uploading = false;
			break;
		case MSG_CLEAR:
			uploading = false;
			// With logFile null afterwards, the next openLogStream sees the configured file as new
			// and reopens it, closing the old stream.
			if (null != logFile) {
				// 删除日志文件
				logFile.delete();
				logFile = null;
			}
			break;
		}
		// Every message is reported as handled, including unknown ones.
		return true;
	}
}
