/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.utils.elf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An ELF file, opened and checked when it is created. */
public class ElfHelper {
	public ElfHelper(String filename) throws IOException {
		try (InputStream in = new FileInputStream(filename)) {
			byte[] magic = new byte[4];
			// Only the four magic bytes are checked here, unlike CDT, which parses the full ELF
			// header.
			if (in.read(magic) != 4 || magic[0] != 0x7f || magic[1] != 'E' || magic[2] != 'L' || magic[3] != 'F') {
				throw new IOException("Not an ELF file: " + filename); //$NON-NLS-1$
			}
		}
	}
}
