/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandListener;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.debug.service.command.IEventListener;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import cdt.standin.Target;

/**
 * The connection to GDB. GDB and the target are a device here: each queued command is answered, in order on
 * the session executor, by the target stand-in, and every listener is told it was queued, sent and done.
 */
public abstract class AbstractMIControl extends AbstractDsfService implements IMICommandControl {

	private static class ControlDMContext extends AbstractDMContext implements ICommandControlDMContext {
		private final String fId;

		ControlDMContext(String sessionId, String id) {
			super(sessionId, new IDMContext[0]);
			fId = id;
		}

		@Override
		public String getCommandControlId() {
			return fId;
		}
	}

	private final CommandFactory fCommandFactory;
	private final ICommandControlDMContext fContext;
	private final Target fTarget = new Target();
	private final List<ICommandListener> fCommandListeners = new CopyOnWriteArrayList<>();
	private final List<IEventListener> fEventListeners = new CopyOnWriteArrayList<>();

	public AbstractMIControl(DsfSession session, String id, CommandFactory factory) {
		super(session);
		fCommandFactory = factory;
		fContext = new ControlDMContext(session.getId(), id);
	}

	@Override
	public CommandFactory getCommandFactory() {
		return fCommandFactory;
	}

	@Override
	public ICommandControlDMContext getContext() {
		return fContext;
	}

	@Override
	public boolean isActive() {
		return getSession().isActive();
	}

	@Override
	public <V extends ICommandResult> ICommandToken queueCommand(final ICommand<V> command, final DataRequestMonitor<V> rm) {
		final ICommandToken token = () -> command;
		fCommandListeners.forEach(l -> l.commandQueued(token));
		getExecutor().execute(() -> {
			fCommandListeners.forEach(l -> l.commandSent(token));
			@SuppressWarnings("unchecked")
			MICommand<MIInfo> miCommand = (MICommand<MIInfo>) command;
			// The command text is answered by the local Target object on the session executor
			// instead of being written to a GDB process, so no MI output is read or parsed here.
			MIInfo info = miCommand.getResult(fTarget.answer(miCommand.constructCommand()));
			fCommandListeners.forEach(l -> l.commandDone(token, info));
			if (rm != null) {
				@SuppressWarnings("unchecked")
				V result = (V) info;
				rm.setData(result);
				if (info.isError()) {
					rm.setStatus(new Status(IStatus.ERROR, "cdt.standin", info.getErrorMsg())); //$NON-NLS-1$
				}
				rm.done();
			}
		});
		return token;
	}

	@Override
	public void addCommandListener(ICommandListener listener) {
		fCommandListeners.add(listener);
	}

	@Override
	public void removeCommandListener(ICommandListener listener) {
		fCommandListeners.remove(listener);
	}

	@Override
	public void addEventListener(IEventListener listener) {
		// Event listeners are kept here but never called, unlike CDT, which passes each
		// asynchronous GDB record to them.
		fEventListeners.add(listener);
	}

	@Override
	public void removeEventListener(IEventListener listener) {
		fEventListeners.remove(listener);
	}
}
