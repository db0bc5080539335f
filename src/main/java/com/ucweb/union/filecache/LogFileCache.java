/*
 * Buffers log lines in memory and writes them to per-app files through a state machine driven by
 * StateEvents on its own event hub. onEventMainThread advances the states and hands file work
 * (opening, flushing, closing) to a serial executor, whose runnables post the next state back.
 * Lines wait in pendingLines until a flush appends them. Once shouldRoll accepts the size, the
 * file is moved into sentDir and the next flush starts a new one. Subclasses choose the file to
 * resume and the size limit.
 */
package com.ucweb.union.filecache;

import com.ucweb.union.ads.Files;
import com.ucweb.union.base.event.model.StateEvent;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.io.BufferedSink;
import com.ucweb.union.base.io.Sinks;
import com.ucweb.union.base.stats.StatReporter;
import com.ucweb.union.base.util.SdkEnv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class LogFileCache extends ReportBase {
  private static SerialExecutor executor = SerialExecutor.INSTANCE;

  public final String appId;
  private final String logDir;
  public final String sentDir;

  public volatile boolean isReady;
  public volatile boolean isWriting;
  public volatile boolean isFlushing;
  public volatile boolean isClosing;

  private int state;
  private File pendingFile;
  private File currentFile;
  private BufferedSink writer;

  /**
   * Filled from any thread; only the flush runnable drains it, and state 7 clears it for any
   * command other than 0 or 2.
   */
  public final ConcurrentLinkedQueue<String> pendingLines = new ConcurrentLinkedQueue<String>();

  public LogFileCache(String appId, String logDir, String sentDir) {
    this.appId = appId;
    this.logDir = logDir;
    this.sentDir = sentDir;
    // Registers this object on its own hub, the one to which the runnables post their StateEvents.
    this.getReporter().register(this);
  }

  private final Runnable openRunnable = new Runnable() {
    @Override
    public final void run() {
      Files.ensureDir(logDir);
      Files.ensureDir(sentDir);
      PrefixFilter filter = new PrefixFilter(appId);
      File[] files = new File(logDir).listFiles(filter);
      // Only files whose names start with appId are offered, which matches the names that state 4
      // gives new files.
      pendingFile = pickFile(files);

      StateEvent event = new StateEvent(LogFileCache.this, 3, 0);
      getReporter().post(event);
    }
  };

  public abstract File pickFile(File[] files);

  private final Runnable flushRunnable = new Runnable() {
    @Override
    public final void run() {
      while (!pendingLines.isEmpty()) {
        String line = pendingLines.poll();
        try {
          writer.writeUtf8(line);
        } catch (IOException e) {
          // ignored
        }
      }

      try {
        writer.flush();
      } catch (IOException e) {
        // ignored
      }

      File file = currentFile;
      // The size counts bytes still held in the writer's buffer as well as those already on disk.
      boolean rolled = shouldRoll(file.length() + writer.buffer().size);
      // A rolled file is closed and moved to sentDir here, before state 6 reports it.
      if (rolled) {
        closeFiles();
      }
      StateEvent event = new StateEvent(LogFileCache.this, rolled ? 6 : 7, 0);
      getReporter().post(event);
    }
  };

  public abstract boolean shouldRoll(long size);

  private final Runnable closeRunnable = new Runnable() {
    @Override
    public final void run() {
      closeFiles();
      StateEvent event = new StateEvent(LogFileCache.this, 10, 0);
      getReporter().post(event);
    }
  };

  public final void closeFiles() {
    SdkEnv.checkThread();
    if (writer != null) {
      Files.closeQuietly(writer);
    }
    if (currentFile != null) {
      moveToSent(currentFile);
    }
  }

  public final void moveToSent(File file) {
    SdkEnv.checkThread();
    File dest = new File(sentDir, file.getName());
    file.renameTo(dest);
  }

  private static BufferedSink openWriter(File file) {
    BufferedSink sink = null;
    if (file != null) {
      try {
        // Opened in append mode, so a resumed pending file keeps its earlier lines; returns null
        // if the file is null or cannot be opened.
        FileOutputStream stream = new FileOutputStream(file, true);
        sink = Sinks.buffer(Sinks.sink(stream));
      } catch (FileNotFoundException e) {
        // ignored
      }
    }
    return sink;
  }

  private void discardFile() {
    // currentFile has already been moved, so the report names its path inside sentDir.
    new StatReporter().report(-1000, new File(sentDir, currentFile.getName()));
    currentFile = null;
    writer = null;
    report(new CacheEvent(this, -101));
  }

  public void onEventMainThread(StateEvent event) {
    if (!event.isFor(this)) {
      return;
    }

    state = event.state;
    int command = event.command;

    // Each pass resets state to 0, so a case that sets no next state ends the loop; a command of 1
    // also ends it while a runnable works in the background.
    do {
      int currentState = state;
      state = 0;
      switch (currentState) {
      case 1:
        isReady = true;
        isWriting = false;
        writer = null;
        currentFile = pendingFile = null;
        state = 2;
        command = 0;
        break;

      case 2:
        executor.execute(openRunnable);
        command = 1;
        break;

      case 3:
        isReady = false;
        isWriting = true;
        currentFile = pendingFile;
        writer = openWriter(pendingFile);
        report(new CacheEvent(this, -100));
        break;

      case 4:
        isFlushing = true;
        if (writer == null) {
          // With no resumable file, a new one is created in logDir, named from appId,
          // SdkEnv.fileTag() and the current time in milliseconds.
          String fileName = appId + "-" + SdkEnv.fileTag() + "-" + System.currentTimeMillis();
          currentFile = new File(logDir, fileName);
          writer = openWriter(currentFile);
        }

        boolean hasWriter = writer != null;
        boolean hasPending = !pendingLines.isEmpty();
        // A flush starts only when a writer exists and lines are queued; otherwise state 7 runs
        // with command -1 and drops the queue.
        state = (hasWriter && hasPending) ? 5 : 7;
        command = (hasWriter && hasPending) ? 0 : -1;
        break;

      case 5:
        executor.execute(flushRunnable);
        command = 1;
        break;

      case 6:
        discardFile();
        state = 7;
        // Command 2 lets state 7 go on to more lines or a pending close without reporting -102.
        command = 2;
        break;

      case 7:
        isFlushing = false;
        switch (command) {
        case 0:
        case 2:
          // Lines that arrived during the flush send the machine back to state 4 before a close is
          // allowed.
          if (!pendingLines.isEmpty()) {
            state = 4;
          } else if (isClosing) {
            state = 8;
            command = 0;
          } else if (command == 0) {
            report(new CacheEvent(this, -102));
          }
          break;
        default:
          pendingLines.clear();
          break;
        }
        break;

      case 8:
        isFlushing = isClosing = true;
        boolean hasCurrent = currentFile != null;
        // With no open file there is nothing to close, so state 10 runs directly with command -1
        // and skips discardFile.
        state = hasCurrent ? 9 : 10;
        command = hasCurrent ? 0 : -1;
        break;

      case 9:
        executor.execute(closeRunnable);
        command = 1;
        break;

      case 10:
        isFlushing = isClosing = false;
        if (command == 0) {
          discardFile();
        }
        if (!pendingLines.isEmpty()) {
          state = 4;
        }
        break;
      }
    } while (state != 0 && command != 1);
  }

  public static final class PrefixFilter implements FilenameFilter {
    private final String prefix;

    public PrefixFilter(String prefix) {
      this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name) {
      return name.startsWith(this.prefix);
    }
  }
}
