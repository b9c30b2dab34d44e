/* Stand-in for the device (GDB, the GDB server, the probe and the MCU), not rebuilt: see README. */
package cdt.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/**
 * Answers GDB commands from what the example or a test set: memory bytes by address, values by expression and
 * failures by command prefix. Variable objects (-var-*) are kept per GDB connection. Anything else ends ^done.
 */
public class Target {
	private static final Map<Long, Byte> MEMORY = new ConcurrentHashMap<>();
	private static final Map<String, String> VALUES = new ConcurrentHashMap<>();
	private static final Map<String, String> FAILURES = new ConcurrentHashMap<>();

	private final Map<String, String> fVariables = new HashMap<>();
	private final Map<String, String> fLastValues = new HashMap<>();
	private int fNextVariable = 1;

	public static void setMemory(long address, byte... bytes) {
		for (int i = 0; i < bytes.length; i++) {
			MEMORY.put(address + i, bytes[i]);
		}
	}

	public static void setValue(String expression, String value) {
		VALUES.put(expression, value);
	}

	/** Every command starting with the prefix ends ^error with this message, or normally again with null. */
	public static void setFailure(String commandPrefix, String message) {
		if (message == null) {
			FAILURES.remove(commandPrefix);
		} else {
			FAILURES.put(commandPrefix, message);
		}
	}

	public static void reset() {
		MEMORY.clear();
		VALUES.clear();
		FAILURES.clear();
	}

	public synchronized MIOutput answer(String command) {
		for (Map.Entry<String, String> failure : FAILURES.entrySet()) {
			if (command.startsWith(failure.getKey())) {
				return error(failure.getValue());
			}
		}
		String[] words = command.trim().split("\\s+"); //$NON-NLS-1$
		String last = words[words.length - 1];
		Map<String, Object> results = new HashMap<>();
		switch (words[0]) {
		case "-data-read-memory": //$NON-NLS-1$
			long address = Long.decode(words[3]) + Long.parseLong(words[2]);
			int count = Integer.parseInt(words[5]) * Integer.parseInt(words[6]) * Integer.parseInt(words[7]);
			byte[] bytes = new byte[count];
			for (int i = 0; i < count; i++) {
				// Addresses never set read as zero in this stub, whereas GDB reads the device's
				// own memory.
				bytes[i] = MEMORY.getOrDefault(address + i, (byte) 0);
			}
			results.put("memory", bytes); //$NON-NLS-1$
			break;
		case "-data-evaluate-expression": //$NON-NLS-1$
			return valueOf(command.substring(words[0].length()).trim(), results);
		case "-var-create": //$NON-NLS-1$
			String expression = command.substring(command.indexOf('*') + 1).trim();
			String name = "var" + fNextVariable++; //$NON-NLS-1$
			fVariables.put(name, expression);
			results.put("name", name); //$NON-NLS-1$
			// Every variable object is typed int in this stub, whereas GDB reports the
			// expression's own type.
			results.put("type", "int"); //$NON-NLS-1$ //$NON-NLS-2$
			return valueOf(expression, results);
		case "-var-evaluate-expression": //$NON-NLS-1$
		case "-var-show-attributes": //$NON-NLS-1$
		case "-var-set-format": //$NON-NLS-1$
		case "-var-delete": //$NON-NLS-1$
		case "-var-list-children": //$NON-NLS-1$
		case "-var-update": //$NON-NLS-1$
		case "-var-assign": //$NON-NLS-1$
			String variable = words[1];
			String expr = fVariables.get(variable);
			if (expr == null) {
				return error("Variable object not found"); //$NON-NLS-1$
			}
			if (words[0].equals("-var-assign")) { //$NON-NLS-1$
				VALUES.put(expr, last);
			} else if (words[0].equals("-var-delete")) { //$NON-NLS-1$
				fVariables.remove(variable);
				results.put("ndeleted", "1"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (words[0].equals("-var-show-attributes")) { //$NON-NLS-1$
				results.put("attr", "editable"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (words[0].equals("-var-list-children")) { //$NON-NLS-1$
				List<String> children = new ArrayList<>();
				VALUES.keySet().stream().filter(k -> k.startsWith(expr + ".")).sorted().forEach(children::add); //$NON-NLS-1$
				int from = Math.min(Integer.parseInt(words[2]), children.size());
				int to = Math.min(Integer.parseInt(words[3]), children.size());
				results.put("children", children.subList(from, Math.max(from, to)).toArray(new String[0])); //$NON-NLS-1$
			} else if (words[0].equals("-var-update")) { //$NON-NLS-1$
				String value = VALUES.get(expr);
				boolean changed = value != null && !value.equals(fLastValues.put(variable, value));
				results.put("changelist", changed ? new String[] { variable } : new String[0]); //$NON-NLS-1$
			}
			if (words[0].equals("-var-set-format") && "hexadecimal".equals(last) && VALUES.containsKey(expr)) { //$NON-NLS-1$ //$NON-NLS-2$
				results.put("value", "0x" + Long.toHexString(Long.decode(VALUES.get(expr)))); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			return words[0].equals("-var-delete") ? done(results) : valueOf(expr, results); //$NON-NLS-1$
		default:
			// Unknown commands end ^done here, whereas GDB answers ^error to an MI command it does
			// not know.
			break;
		}
		return done(results);
	}

	private static MIOutput valueOf(String expression, Map<String, Object> results) {
		String value = VALUES.get(expression);
		if (value == null) {
			return error("No symbol \"" + expression + "\" in current context."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		results.put("value", value); //$NON-NLS-1$
		return done(results);
	}

	private static MIOutput done(Map<String, Object> results) {
		return new MIOutput("done", results); //$NON-NLS-1$
	}

	private static MIOutput error(String message) {
		Map<String, Object> results = new HashMap<>();
		results.put("msg", message); //$NON-NLS-1$
		return new MIOutput("error", results); //$NON-NLS-1$
	}
}
