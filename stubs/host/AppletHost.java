// Stands in for the web browser (or applet viewer) that hosts an applet, none of which runs
// here. It does the browser's part and no more:
//   java -cp target/chat.jar host.AppletHost chat.ChatApplet [name=value ...]
// opens a window holding the applet, gives it its parameters (the name=value words; width
// and height size it), the working directory as its code and document base (a file: URL,
// so the server host is this machine) and a context that loads images through the Toolkit
// and prints the documents and status it is asked to show, then calls init and start.
// Closing the window calls stop and destroy and exits. As a page's script would, each line
// on standard input names a public method of the applet and its int/boolean/String
// arguments (e.g. "showRoom 1"); it is called on the event thread and its result printed.
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("removal") // java.applet is deprecated for removal
public class AppletHost implements AppletStub, AppletContext {
	private Applet applet;
	private Hashtable parameters = new Hashtable();
	private URL base;
	private boolean active;

	private AppletHost(Applet applet, String[] args) throws Exception {
		this.applet = applet;
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq >= 0) {
				parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
			}
		}
		base = new File(System.getProperty("user.dir")).toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		open(applet, args).addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0) {
				try {
					System.out.println(call(applet, line));
				} catch (Throwable t) {
					System.out.println(t);
				}
			}
		}
	}

	// hosts the applet in a new window (args: the class name, then name=value words),
	// calls init and start; closing the window calls stop and destroy and disposes it
	public static Frame open(final Applet applet, String[] args) throws Exception {
		final AppletHost host = new AppletHost(applet, args);
		final Frame frame = new Frame(args[0]);
		frame.add(applet, BorderLayout.CENTER);
		applet.setStub(host);
		frame.addNotify();
		Insets insets = frame.getInsets();
		frame.setSize(host.size("width", 400) + insets.left + insets.right,
			host.size("height", 300) + insets.top + insets.bottom);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		applet.init();
		frame.validate();
		frame.setVisible(true);
		host.active = true;
		applet.start();
		return frame;
	}

	// calls the applet's public method named by the line's first word on the event thread,
	// with the other words as its int/boolean/String arguments; returns what it returns
	public static Object call(final Applet applet, String line) throws Throwable {
		StringTokenizer words = new StringTokenizer(line);
		String name = words.nextToken();
		int count = words.countTokens();
		Method[] methods = applet.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			final Method method = methods[i];
			Class[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == count) {
				final Object[] args = new Object[count];
				for (int j = 0; j < count; j++) {
					String word = words.nextToken();
					if (types[j] == int.class) {
						args[j] = Integer.valueOf(word);
					} else if (types[j] == boolean.class) {
						args[j] = Boolean.valueOf(word);
					} else {
						args[j] = word;
					}
				}
				final Object[] result = new Object[2]; // returned value, thrown exception
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						try {
							result[0] = method.invoke(applet, args);
						} catch (InvocationTargetException e) {
							result[1] = e.getTargetException();
						} catch (Exception e) {
							result[1] = e;
						}
					}
				});
				if (result[1] != null) {
					throw (Throwable) result[1];
				}
				return result[0];
			}
		}
		throw new NoSuchMethodException(name + " with " + count + " arguments");
	}

	private int size(String name, int otherwise) {
		String value = getParameter(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	// AppletStub
	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return (String) parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("showStatus " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return new Vector().iterator();
	}
}
