/*
 * Tracks whether the debugged core is in secure state and publishes that, together with whether
 * the project has a secure or non-secure nature, to the shared SecureSourceProvider. After
 * initialize registers the service and adds a debug-context listener, DSF run-control events drive
 * the work. A suspend checks the project natures and, if one is present, queues a four-byte memory
 * read at REGISTER_DSCSR whose reply sets fIsSecureMode. A resume clears the enabled flag, and an
 * exit removes the listener. The listener republishes the cached state when the user selects this
 * session while it is suspended, so fIsSuspended and fIsSecureMode are shared between the event
 * path and the listener.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service.secureState;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.ui.status.SecureSourceProvider;

import java.util.Hashtable;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.osgi.framework.BundleContext;

/**
 * The MCU Secure state service
 */
public class SecureStateService extends AbstractDsfService implements ISecureStateService {
	
	/** The DSCSR Register*/
	private static final String REGISTER_DSCSR = "0xe000ee08";

	/**
	 * Shared provider instance, set in doInitialize; it stays null until initialization succeeds.
	 */
	private SecureSourceProvider fSourceProvider;

	/**
	 * Secure state from the last successful register read; it stays false until a read reports
	 * otherwise.
	 */
	private boolean fIsSecureMode = false;
	
	/**
	 * debug session suspend state
	 */
	private boolean fIsSuspended = false;
	
	/**
	 * Listener to manage debug context changed events
	 */
	private IDebugContextListener fDebugContextListener = new IDebugContextListener() {

		@Override
		public void debugContextChanged(DebugContextEvent event) {
			// Treats the context as a structured selection and uses only its first element.
			handleDebugContextChanged(((StructuredSelection)event.getContext()).getFirstElement());
		}

		/**
		 * Handle the debug context changed
		 * @param object
		 *            the new debug context
		 */
		private void handleDebugContextChanged(Object object) {

			final ILaunch processContextLaunch = DebugUIPlugin.getLaunch(object);
			if (processContextLaunch instanceof GdbLaunch) {
				final GdbLaunch processLaunch = (GdbLaunch) processContextLaunch;
				final DsfSession activeSession = processLaunch.getSession();
				// Only selections that belong to this service's own DSF session are handled; other
				// sessions have their own service instance.
				if (activeSession.equals(getSession())) {
					// While the target runs there is no valid cached state, so nothing is
					// published.
					if(!fIsSuspended)
						return;
					try {
						if (processLaunch instanceof MCUGdbLaunch) {
							final IProject prj = ((MCUGdbLaunch) processLaunch).getProjectFromLaunchConf();

							if (fSourceProvider != null) {
								if (hasSecureOrNonSecureNature(prj)) {
									// TrustZone Enable
									fSourceProvider.setVariableIsSecureEnabled(true);
									// Republishes the value read at the last suspend; no new
									// memory read is issued here.
									fSourceProvider.setVariableSecureState(fIsSecureMode);
								} else {
									fSourceProvider.setVariableIsSecureEnabled(false);
								}
							}
						}
					} catch (CoreException e) {
						MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e,
								"Failed to get project from launch config");
					}
				}
			}
		}
	};
	
	/**
	 * Constructor
	 * 
	 * @param session
	 *            active debug session
	 */
	public SecureStateService(DsfSession session) {
		super(session);
		// Subscribes with no filter so that handleDsfEvent receives this session's run-control
		// events.
		session.addServiceEventListener(this, null);
	}

	protected BundleContext getBundleContext() {
		return MCUDebugPlugin.getBundleContext();
	}

	/* Service Initialization */

	/**
	 * Initialize the Service
	 */
	@Override
	public void initialize(final RequestMonitor rm) {
		// doInitialize runs only after the base initialization succeeds; on failure,
		// ImmediateRequestMonitor completes rm with that error instead.
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				doInitialize(rm);
			}
		});
	}

	/**
	 * Initialize the Secure State Service
	 * 
	 * @param rm
	 *            requested monitor
	 */
	private void doInitialize(final RequestMonitor rm) {
		fSourceProvider = SecureSourceProvider.getInstance();
		// Added here and removed in handleExitedDMEvent, which both an exit event and shutdown
		// reach.
		DebugUITools.getDebugContextManager().addDebugContextListener(fDebugContextListener);

		// Register this service
		register(new String[] { SecureStateService.class.getName() }, new Hashtable<String, String>());

		// Inform we are done
		rm.done();
	}

	/**
	 * Un-register the service
	 */
	@Override
	public void shutdown(RequestMonitor rm) {
		// Events are stopped first so that no suspend handler runs while the listener and the
		// registration are being torn down.
		getSession().removeServiceEventListener(this);
		handleExitedDMEvent();
		unregister();
		super.shutdown(rm);
	}
	
	/**
	 * Receives every DSF event of the session; only events whose context is an execution context
	 * are acted on.
	 */
	@DsfServiceEventHandler
	public void handleDsfEvent(Object event) {
		if (event instanceof IDMEvent) {
			@SuppressWarnings("unchecked")
			final IDMEvent<IDMContext> idmEvent = (IDMEvent<IDMContext>) event;
			final IDMContext context = idmEvent.getDMContext();
			final ILaunch launch = DebugUIPlugin.getLaunch(context);

			if (context instanceof IRunControl.IExecutionDMContext) {
				if (idmEvent instanceof IRunControl.ISuspendedDMEvent) {
					// The flag is set before the handler so that the context listener sees the
					// suspended state right away.
					fIsSuspended = true;
					handleSuspendDMEvent(launch);
				} else if (idmEvent instanceof IRunControl.IResumedDMEvent) {
					fIsSuspended = false;
					handleResumedDMEvent();
				} else if (idmEvent instanceof IRunControl.IExitedDMEvent) {
					handleExitedDMEvent();
				}
			}
		}
	}
	
	/**
	 * Uses fSourceProvider without a null check, so it relies on initialize having completed.
	 */
	private void handleSuspendDMEvent(ILaunch launch) {
		if(isTrustZonePresent(launch)) {
			fSourceProvider.setVariableIsSecureEnabled(true);
			readMemoryData(REGISTER_DSCSR);
		} else {
			fSourceProvider.setVariableIsSecureEnabled(false);
		}
	}
	
	/**
	 * Is TrustZone present
	 *
	 * @param launch the launch
	 * @return true, if is trust zone present
	 */
	private boolean isTrustZonePresent(ILaunch launch) {
		try {
			if (launch != null && launch instanceof MCUGdbLaunch) {
				IProject project = ((MCUGdbLaunch) launch).getProjectFromLaunchConf();
				return hasSecureOrNonSecureNature(project);
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, "Failed to get TrustZone status for project");
		}
		// Returns false for any launch that is not an MCUGdbLaunch, and when the project lookup
		// fails.
		return false;
	}
	
	private void readMemoryData(String address) {
		// Runs its callback on the session executor; with a null parent, the outcome is not
		// forwarded anywhere else.
		DataRequestMonitor<MIDataReadMemoryInfo> rm = new DataRequestMonitor<MIDataReadMemoryInfo>(getExecutor(),
				null) {
			@Override
			protected void handleCompleted() {
				super.handleCompleted();
				if (isSuccess()) {
					final MIDataReadMemoryInfo dataReadInfo = getData();
					if (dataReadInfo != null && !dataReadInfo.isError()) {
						MemoryByte[] miMem = dataReadInfo.getMIMemoryBlock();
						// The request asks for one row of four one-byte words, so any other length
						// is ignored and fIsSecureMode keeps its last value.
						if (miMem.length == 4) {
							// Example: if byte 2 reads 0x01, bit 0 is set and the mode is secure;
							// if it reads 0x02, bit 0 is clear and the mode is non-secure.
							long regVal = miMem[2].getValue();
							//Bit 0 of byte 2 holds the secure state
							fIsSecureMode = ((regVal & 1L) == 1L);
							if(fSourceProvider != null) {
								//Update fSourceProvider active state
								fSourceProvider.setVariableSecureState(fIsSecureMode);
							}
						}
					}
				}
			}
		};

		final IMICommandControl commandControl = getServicesTracker().getService(IMICommandControl.class);
		ICommand<MIDataReadMemoryInfo> createMIDataReadMemory = commandControl.getCommandFactory()
				.createMIDataReadMemory(commandControl.getContext(), 0, address, 3, 1, 1, 4, null);
		try {
			// The command is queued from the DSF executor thread; if the executor has already been
			// shut down, the rejection is logged and no read happens.
			getExecutor().execute(() -> commandControl.queueCommand(createMIDataReadMemory, rm));
		} catch (RejectedExecutionException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, "Failed execute read memory");
		}
	}
	
	private void handleResumedDMEvent() {
		// After a resume the indicator is hidden; the next suspend sets it again.
		fSourceProvider.setVariableIsSecureEnabled(false);
	}

	private void handleExitedDMEvent() {
		DebugUITools.getDebugContextManager().removeDebugContextListener(fDebugContextListener);
	}
    
    /**
     * Query the project to see if it has any flavour of TrustZone enabled nature. i.e. Secure or Non-secure
     * natures.
     */
    private boolean hasSecureOrNonSecureNature(IProject project) {
        // Stays false for a null project or if reading a nature throws.
        boolean retVal = false;
        try {
            if (project != null) {
                // Having either nature is enough.
                retVal = project.hasNature("com.st.stm32cube.ide.mcu.MCUSecureProjectNature")
                        || project.hasNature("com.st.stm32cube.ide.mcu.MCUNonSecureProjectNature");
            }
        } catch (CoreException exception) {
            // Ignore
        }
        return retVal;

    }

}
