package com.zennero.navigationchart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives code that blocks in a nested {@code Looper.loop()} on the main thread (DlgModalView.DoModal)
 * under Robolectric 4.18.1, LooperMode PAUSED (the default: the test thread is the main thread).
 *
 * <p>Two problems are solved:
 *
 * <ol>
 *   <li>Nobody can act while the main thread sits in the nested loop. An IdleHandler on the main
 *       queue runs inside that loop whenever nothing is due; it posts the next scripted action, or
 *       advances the paused clock to the next delayed message, or (nothing left) posts a
 *       {@link Stuck} throw so the loop ends instead of hanging.
 *   <li>ShadowPausedLooper.loop() catches the Throwable that leaves the real loop (DoModal's 0x200
 *       RuntimeException), records it as uncaught and, for the main looper, calls
 *       LooperControlService.crashed(), which blocks until the next test resets the looper. A
 *       Looper.Observer (hidden API, sees every exception thrown by a main-looper dispatch just
 *       before it is rethrown) puts one non-cancelable task in that service's control queue;
 *       crashed() runs it at once: it restores the previous looper state and clears the recorded
 *       exception, so Looper.loop() returns normally and DoModal returns m_dialogResult.
 * </ol>
 */
public final class ModalDriver {
  private ModalDriver() {}

  /** Max virtual time one run() may advance the clock to reach delayed messages. */
  public static long maxVirtualMillis = 60_000;

  /** Thrown on the main looper when a nested loop is idle and no scripted action is left. */
  public static final class Stuck extends RuntimeException {
    Stuck(String m) {
      super(m);
    }
  }

  /** Throwables that left a nested main loop other than DoModal's own 0x200 exit. */
  private static final List<Throwable> unexpected = new ArrayList<>();

  private static final Looper.Observer OBSERVER =
      new Looper.Observer() {
        @Override
        public Object messageDispatchStarting() {
          return null;
        }

        @Override
        public void messageDispatched(Object token, Message msg) {}

        @Override
        public void dispatchingThrewException(Object token, Message msg, Exception e) {
          if (Looper.myLooper() != Looper.getMainLooper()) {
            return; // background loopers: Robolectric's normal handling
          }
          if (!(msg.what == 0x200 && e.getClass() == RuntimeException.class)) {
            synchronized (unexpected) {
              unexpected.add(e);
            }
          }
          armUncrash(e);
        }
      };

  /** Installs the Looper.Observer (idempotent; the observer is a static of this sandbox's Looper). */
  public static void install() {
    Looper.setObserver(OBSERVER);
  }

  /**
   * Calls {@code call} on the main thread; each time its nested loop is idle, the next action is
   * posted to the main looper. Returns call's value; throws AssertionError if an action failed,
   * or if the loop had to be ended with {@link Stuck}.
   */
  public static int run(IntSupplier call, Runnable... actions) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("call ModalDriver.run on the main (test) thread, LooperMode PAUSED");
    }
    install();
    synchronized (unexpected) {
      unexpected.clear();
    }
    Handler main = new Handler(Looper.getMainLooper());
    Queue<Runnable> todo = new ArrayDeque<>(Arrays.asList(actions));
    long deadline = SystemClock.uptimeMillis() + maxVirtualMillis;
    MessageQueue.IdleHandler idler =
        () -> {
          if (!inNestedLoop()) { // Robolectric's own idle() also runs idle handlers: wait for the modal
            return true;
          }
          Runnable next = todo.poll();
          if (next != null) {
            main.post(() -> { // runs as an ordinary message of the nested loop
              try {
                next.run();
              } catch (RuntimeException e) {
                throw e;
              } catch (Throwable t) { // an Error would bypass the Looper.Observer
                throw new RuntimeException("scripted action failed", t);
              }
            });
            return true;
          }
          long now = SystemClock.uptimeMillis();
          long when = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
          if (when > now && when <= deadline) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(when - now));
            return true;
          }
          main.post(
              () -> {
                throw new Stuck("nested main loop idle and no scripted action left");
              });
          return false;
        };
    Looper.myQueue().addIdleHandler(idler);
    Thread watchdog = new Thread(() -> watch(main, deadline), "ModalDriver-watchdog");
    watchdog.setDaemon(true);
    watchdog.start();
    int result;
    try {
      result = call.getAsInt();
    } finally {
      Looper.myQueue().removeIdleHandler(idler);
      watchdog.interrupt();
      try {
        watchdog.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    synchronized (unexpected) {
      if (!unexpected.isEmpty()) {
        AssertionError ae = new AssertionError("exception(s) inside the modal loop: " + unexpected);
        unexpected.forEach(ae::addSuppressed);
        unexpected.clear();
        throw ae;
      }
    }
    if (!todo.isEmpty()) {
      throw new AssertionError(todo.size() + " scripted action(s) not used");
    }
    return result;
  }

  /** True inside an app-nested Looper.loop() (DoModal), not in Robolectric's own idle(). */
  static boolean inNestedLoop() {
    for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
      if (e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop")) {
        return true;
      }
    }
    return false;
  }

  // ---- actions -------------------------------------------------------------------------------

  /** A tap (DOWN + UP at the centre) on the topmost shown view with this id. */
  public static Runnable tap(Activity a, int id) {
    return () -> tap(find(a, id));
  }

  /** A key press (DOWN + UP) sent through the activity, e.g. KeyEvent.KEYCODE_BACK. */
  public static Runnable key(Activity a, int keyCode) {
    return () -> {
      a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
      a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    };
  }

  public static void tap(View v) {
    long t = SystemClock.uptimeMillis();
    float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
    MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
    MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0);
    v.dispatchTouchEvent(down);
    v.dispatchTouchEvent(up);
    down.recycle();
    up.recycle();
  }

  /** The last (topmost) view with this id that is shown. */
  public static View find(Activity a, int id) {
    View v = findLast(a.getWindow().getDecorView(), id);
    if (v == null) {
      throw new AssertionError("no shown view with id 0x" + Integer.toHexString(id));
    }
    return v;
  }

  private static View findLast(View v, int id) {
    if (!v.isShown()) {
      return null;
    }
    View found = v.getId() == id ? v : null;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View f = findLast(g.getChildAt(i), id);
        if (f != null) {
          found = f;
        }
      }
    }
    return found;
  }

  // ---- Robolectric 4.18.1 internals (ShadowPausedLooper / LooperControlService) -------------

  @SuppressWarnings("unchecked")
  private static void armUncrash(Throwable e) {
    try {
      Looper main = Looper.getMainLooper();
      Object shadowLooper = Shadow.extract(main); // ShadowPausedLooper
      Object service = field(shadowLooper.getClass(), "looperControlService").get(shadowLooper);
      Class<?> sc = service.getClass(); // LooperControlService
      Object lock = field(sc, "lock").get(service);
      Field state = field(sc, "state");
      Object before;
      synchronized (lock) {
        before = state.get(service); // PAUSED (or UNPAUSED in INSTRUMENTATION_TEST)
      }
      Object shadowQueue = Shadow.extract(main.getQueue()); // ShadowPausedMessageQueue
      AtomicReference<Throwable> uncaught =
          (AtomicReference<Throwable>) field(shadowQueue.getClass(), "uncaughtExceptionRef").get(shadowQueue);
      Runnable restore =
          () -> {
            synchronized (lock) {
              try {
                state.set(service, before);
              } catch (IllegalAccessException x) {
                throw new IllegalStateException(x);
              }
            }
            Throwable u = uncaught.get();
            if (u == e || (u != null && u.getCause() == e)) {
              uncaught.set(null);
            }
          };
      Class<?> prf =
          Class.forName(sc.getName() + "$PropagatingRunnableFuture", false, sc.getClassLoader());
      Method create = prf.getDeclaredMethod("create", Runnable.class, boolean.class);
      create.setAccessible(true);
      Object nonCancelable = create.invoke(null, restore, false);
      ((BlockingQueue<Object>) field(sc, "controlQueue").get(service)).add(nonCancelable);
    } catch (ReflectiveOperationException x) {
      throw new LinkageError("Robolectric looper internals differ from 4.18.1", x);
    }
  }

  /**
   * Backstop on another thread: (a) an Error (not an Exception) leaving the nested loop is not seen
   * by the Observer, so crashed() would park the main thread for good: after 200 ms in CRASHED,
   * record the Error, restore PAUSED and wake crashed(); (b) a loop that never goes idle (endless
   * frames) gets a Stuck once the virtual clock passes the deadline.
   */
  private static void watch(Handler main, long deadline) {
    try {
      Object shadowLooper = Shadow.extract(Looper.getMainLooper());
      Object service = field(shadowLooper.getClass(), "looperControlService").get(shadowLooper);
      Class<?> sc = service.getClass();
      Object lock = field(sc, "lock").get(service);
      Field state = field(sc, "state");
      boolean stuckPosted = false;
      int crashedPolls = 0;
      while (!Thread.currentThread().isInterrupted()) {
        Thread.sleep(50);
        Object st;
        synchronized (lock) {
          st = state.get(service);
        }
        crashedPolls = "CRASHED".equals(String.valueOf(st)) ? crashedPolls + 1 : 0;
        if (crashedPolls >= 4) {
          Object shadowQueue = Shadow.extract(Looper.getMainLooper().getQueue());
          @SuppressWarnings("unchecked")
          AtomicReference<Throwable> uncaught =
              (AtomicReference<Throwable>) field(shadowQueue.getClass(), "uncaughtExceptionRef").get(shadowQueue);
          synchronized (unexpected) {
            unexpected.add(uncaught.getAndSet(null));
          }
          Class<?> stateEnum = Class.forName(sc.getName() + "$State", false, sc.getClassLoader());
          synchronized (lock) {
            state.set(service, enumValue(stateEnum, "PAUSED"));
          }
          Class<?> empty = Class.forName(sc.getName() + "$EmptyCancelableFuture", false, sc.getClassLoader());
          java.lang.reflect.Constructor<?> k = empty.getDeclaredConstructor();
          k.setAccessible(true);
          @SuppressWarnings("unchecked")
          BlockingQueue<Object> q = (BlockingQueue<Object>) field(sc, "controlQueue").get(service);
          q.add(k.newInstance()); // wakes crashed(), which now sees PAUSED and returns
          crashedPolls = 0;
        }
        if (!stuckPosted && SystemClock.uptimeMillis() > deadline) {
          stuckPosted = true;
          main.post(() -> {
            throw new Stuck("virtual clock passed the deadline; the nested loop never went idle");
          });
        }
      }
    } catch (InterruptedException e) {
      // run() finished
    } catch (ReflectiveOperationException e) {
      throw new LinkageError("Robolectric looper internals differ from 4.18.1", e);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumValue(Class<?> enumClass, String name) {
    return Enum.valueOf((Class) enumClass, name);
  }

  private static Field field(Class<?> c, String name) throws NoSuchFieldException {
    for (Class<?> k = c; k != null; k = k.getSuperclass()) {
      try {
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException ignored) {
        // superclass
      }
    }
    throw new NoSuchFieldException(c.getName() + "." + name);
  }
}
