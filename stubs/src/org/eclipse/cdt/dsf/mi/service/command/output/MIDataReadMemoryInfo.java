/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.debug.core.model.MemoryByte;

public class MIDataReadMemoryInfo extends MIInfo {
	public MIDataReadMemoryInfo(MIOutput record) {
		super(record);
	}

	public MemoryByte[] getMIMemoryBlock() {
		Object memory = getMIOutput().getResult("memory"); //$NON-NLS-1$
		byte[] bytes = memory instanceof byte[] ? (byte[]) memory : new byte[0];
		MemoryByte[] block = new MemoryByte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			block[i] = new MemoryByte(bytes[i]);
		}
		return block;
	}
}
