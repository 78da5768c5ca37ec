package host;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs each test against a freshly started BriroTec.MyMIDlet in MicroEmulator without a window
 * (memory RMS, the large device). The test class is loaded by the MIDlet's own class loader, so
 * its code in package unnamed sees the running game's state. The address the game asks the host
 * to open is left in the system property "platformRequest". A test fails when the game reports a
 * fault it caught, for the game prints such faults and goes on. Test classes are instrumented as the
 * game's are, by a class reader that predates lambdas, so they use none.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {

    /** What the game prints when it catches a fault (a missing resource among them). */
    private static final Pattern FAULT = Pattern.compile(" ex =|err|er:| er |\u5f02\u5e38|\u51fa\u9519|error");

    public MidletRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Each test gets a freshly started MIDlet. The method runs on an instance loaded by the game's
     * class loader, not on the instance JUnit made.
     */
    protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
        return new Statement() {
            public void evaluate() throws Throwable {
                final List<String> faults = new ArrayList<String>();
                LoggerAppender watch = new LoggerAppender() {
                    public void append(LoggingEvent event) {
                        String message = String.valueOf(event.getMessage());
                        if (FAULT.matcher(message).find() && message.indexOf("load record err") < 0) {
                            faults.add(message);
                        }
                    }
                };
                // The watcher is attached before start(), so faults printed during start-up also
                // fail the test.
                Logger.addAppender(watch);
                ClassLoader loader = start();
                try {
                    Class<?> test = loader.loadClass(getTestClass().getName());
                    // Test classes need a public no-argument constructor, and test methods must be
                    // public with no parameters.
                    test.getMethod(method.getName()).invoke(test.getConstructor().newInstance());
                    if (!faults.isEmpty()) {
                        throw new AssertionError("the game reported " + faults);
                    }
                } catch (InvocationTargetException e) {
                    // The cause is rethrown so JUnit reports the test's own assertion, not the
                    // reflection wrapper.
                    throw e.getCause();
                } finally {
                    Logger.removeAppender(watch);
                    Field state = loader.loadClass("unnamed.MainCanvas").getDeclaredField("mainState");
                    state.setAccessible(true);
                    // mainState is set to -1 however the test ended. The 200 ms wait comes before
                    // the next test starts another MIDlet.
                    state.setByte(null, (byte) -1);
                    Thread.sleep(200);
                }
            }
        };
    }

    private static ClassLoader start() throws Exception {
        // Cleared here, so a request made in one test cannot show up in the next; the tests
        // asserting null rely on this.
        System.clearProperty("platformRequest");
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public java.io.InputStream getResourceAsStream(String name) {
                // Resources resolve through the running MIDlet's class, and so through its class
                // path.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                System.setProperty("platformRequest", url);
                // The address is recorded instead of opened, and the game is told the request was
                // not deferred.
                return false;
            }
        };
        Common emulator = new Common(context);
        // Both output folders sit on the MIDlet class path, so test classes load through the
        // game's loader.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                "--appclasspath", "target/classes" + java.io.File.pathSeparator + "target/test-classes",
                "BriroTec.MyMIDlet")), null, J2SEDevice.class);
        emulator.initMIDlet(true);
        // Waits up to 100 × 50 ms = 5 s. If no MIDlet appears by then, the call below fails on
        // null.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }
}
