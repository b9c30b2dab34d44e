package com.st.stm32cube.ide.mcu.debug.launch.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * UI element for tab
 *
 */
@Deprecated
public class BreakCrossTriggeringMatrix extends Composite {

  /**
   * Manage Interruptible cross trigger Matrix button configuration
   *
   */
  static public class BctmConfiguration {
    /**
     * breakMatrix[src][dst] true means a break on core src stops core dst. The matrix is coreCount
     * by coreCount, and neither the UI nor setAll ever sets the diagonal.
     */
    public final boolean[][] breakMatrix;

    public BctmConfiguration(int coreCount) {
      super();
      breakMatrix = new boolean[coreCount][coreCount];
      for (int i = 0; i < coreCount; i++) {
        for (int j = 0; j < coreCount; j++) {
          breakMatrix[i][j] = false;
        }
      }
    }

    /**
     * Only the off-diagonal entries change. Buttons and listeners are not updated.
     */
    public void setAll(boolean value) {
      int size = breakMatrix.length;
      for (int i = 0; i < size; i++) {
        for (int j = 0; j < size; j++) {
          if (i != j) {
            breakMatrix[i][j] = value;
          }
        }
      }
    }
  }

  /**
   * <p>
   * This interface must be implemented by clients interested in listening to break cross triggering.
   * </p>
   *
   *
   */
  public interface BctmListener {
    /**
     * Event occurring when a break cross triggering selection is changed.
     *
     * @param coreSrc core source
     * @param coreDst core destination
     * @param stop
     * @param configuration
     */
    void selectionChanged(int coreSrc, int coreDst, boolean stop, BctmConfiguration configuration);
  }

  /**
   * Button data keys that hold the source and destination core index as Integer.
   */
  private static final String KEY_CORE_SRC = "KEY_CORE_SRC"; //$NON-NLS-1$

  private static final String KEY_CORE_DST = "KEY_CORE_DST"; //$NON-NLS-1$

  private Integer coreCount;

  /*
   * coreLabels can contain the list of label for each core. In case label is not defined set the identifier
   */
  private String[] coreLabels;

  /* Break cross triggering listeners */
  private List<BctmListener> listeners = new ArrayList<>();

  private final BctmConfiguration configuration;

  /* button list to update enable/disable status */
  private List<Button> fBctmButtonList = new ArrayList<>();

  /**
   * Instantiates a new break cross triggering matrix.
   *
   * @param parent the parent composite
   */
  public BreakCrossTriggeringMatrix(Composite parent) {
    // Defaults to two cores labelled "0" and "1".
    this(parent, 2, null);
  }

  public BreakCrossTriggeringMatrix(Composite parent, Integer coreCount) {
    // A null coreCount throws a NullPointerException while unboxing.
    this(parent, coreCount.intValue(), null);
  }

  /**
   * Instantiates a new break cross triggering matrix.
   *
   * @param parent    the parent composite
   * @param coreCount number of core
   */
  public BreakCrossTriggeringMatrix(Composite parent, int coreCount, String[] labels) {
    // Starts from an all-false configuration.
    this(parent, coreCount, labels, new BctmConfiguration(coreCount));
  }

  /**
   * Instantiates a new break cross triggering matrix.
   *
   * @param parent the parent composite
   * @param labels
   */
  public BreakCrossTriggeringMatrix(Composite parent, int coreCount, String[] labels, BctmConfiguration configuration) {
    super(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    setLayout(layout);

    this.coreCount = coreCount;
    if (labels == null) {
      /* set default label */
      coreLabels = new String[coreCount];
      for (int c = 0; c < coreCount; c++) {
        coreLabels[c] = Integer.toString(c);
      }
    } else {
      // labels must have exactly coreCount entries. They are copied, so later changes to the
      // caller's array do not reach the widget.
      Assert.isTrue((coreCount == labels.length), "coreCount and label.length must be equals"); //$NON-NLS-1$
      coreLabels = new String[labels.length];
      System.arraycopy(labels, 0, coreLabels, 0, coreLabels.length);
    }

    // The configuration is shared with the caller and is written on every selection change. It
    // must be at least coreCount by coreCount, or buttons throw ArrayIndexOutOfBoundsException.
    this.configuration = configuration;

    // Must come after coreLabels and configuration are set, because the content reads both.
    createContent();
  }

  /**
   * @return the configuration
   */
  public BctmConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Create the UI content.
   */
  protected void createContent() {
    // More than two cores gives a grid. Two cores give a list of two checkboxes. Three cores give
    // a 4x4 grid holding six checkboxes.
    if (coreCount > 2) {
      createMatrix();
    } else {
      createSimpleMode();
    }
  }

  /**
   * Configure all the break cross triggering.
   *
   * @param value
   */
  protected void configureAll(boolean value) {
    // SWT's setSelection sends no selection event, so this changes only the buttons. The
    // configuration and the listeners are not touched.
    for (Button breakButton : fBctmButtonList) {
      if (breakButton.getSelection() != value) {
        breakButton.setSelection(value);
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    // Each button's own enabled state is set together with the composite's.
    for (Button breakButton : fBctmButtonList) {
      breakButton.setEnabled(enabled);
    }
    super.setEnabled(enabled);
  }

  protected void createSimpleMode() {
    Button breakButton = null;
    // One checkbox per ordered pair of distinct cores, n*(n-1) in total. For two cores that is
    // "core 0 breaks core 1" and "core 1 breaks core 0".
    for (int c1 = 0; c1 < coreCount; c1++) {
      for (int c2 = 0; c2 < coreCount; c2++) {
        if (c1 == c2) {
          continue;
        }
        breakButton = new Button(this, SWT.CHECK);
        breakButton.setText(String.format("core %s breaks core %s", coreLabels[c1], coreLabels[c2])); //$NON-NLS-1$
        breakButton.setData(KEY_CORE_SRC, c1);
        breakButton.setData(KEY_CORE_DST, c2);
        breakButton.setSelection(configuration.breakMatrix[c1][c2]);
        breakButton.addSelectionListener(new SelectionAdapter() {

          /*
           * (non-Javadoc)
           *
           * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
           */
          @Override
          public void widgetSelected(SelectionEvent e) {
            selectionChanged((Button) e.widget);
          }

        });
        fBctmButtonList.add(breakButton);
      }
    }
  }

  protected void createMatrix() {
    Composite matrixComp = new Composite(this, SWT.BORDER);

    // Layout composite: line for each core + first line for header
    GridLayout gl = new GridLayout(coreCount + 1, true);

    // Zero margins and spacing let the borders drawn by the paint listeners meet between cells.
    gl.marginWidth = 0;
    gl.marginHeight = 0;
    gl.horizontalSpacing = 0;
    gl.verticalSpacing = 0;

    matrixComp.setLayout(gl);

    matrixComp.setLayoutData(new GridData(SWT.BEGINNING));
    Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
    matrixComp.setBackground(white);
    // INHERIT_FORCE makes every child cell, checkboxes included, draw on the white background.
    matrixComp.setBackgroundMode(SWT.INHERIT_FORCE);

    // First line
    // First label
    Label blankLabel = new Label(matrixComp, SWT.NONE);
    blankLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Top-left corner cell: 2-pixel bottom and right borders plus a 1-pixel diagonal.
    blankLabel.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
        Point p = blankLabel.getSize();
        e.gc.setLineWidth(2);
        e.gc.drawLine(0, p.y, p.x, p.y);
        e.gc.drawLine(p.x, 0, p.x, p.y);
        e.gc.setLineWidth(1);
        e.gc.drawLine(0, 0, p.x, p.y);
      }
    });

    for (int h = 0; h < coreCount; h++) {
      Composite lblComp = new Composite(matrixComp, SWT.NONE);
      lblComp.setLayout(new GridLayout());
      lblComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      lblComp.addPaintListener(new PaintListener() {
        @Override
        public void paintControl(PaintEvent e) {
          e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
          Point p = lblComp.getSize();
          e.gc.setLineWidth(2);
          e.gc.drawLine(0, p.y, p.x, p.y);
        }
      });
      Label l = new Label(lblComp, SWT.NONE);
      // The header shows the core index. The core label appears only in the tooltip.
      l.setText(Integer.toString(h));
      l.setToolTipText(coreLabels[h]);
      l.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
    }
    // line for each core
    for (int l = 0; l < coreCount; l++) {
      // first column
      Composite lblComp = new Composite(matrixComp, SWT.NONE);
      lblComp.setLayout(new GridLayout());
      lblComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      lblComp.addPaintListener(new PaintListener() {
        @Override
        public void paintControl(PaintEvent e) {
          e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
          Point p = lblComp.getSize();
          e.gc.setLineWidth(2);
          e.gc.drawLine(p.x, 0, p.x, p.y);
        }
      });
      Label lbl = new Label(lblComp, SWT.NONE);
      lbl.setText(Integer.toString(l));
      lbl.setToolTipText(coreLabels[l]);
      lbl.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));

      // Create button
      for (int c = 0; c < coreCount; c++) {
        // Rows are source cores and columns are destination cores. The diagonal gets a crossed-out
        // label so every row still fills coreCount+1 columns.
        if (c != l) {
          Button b = new Button(matrixComp, SWT.CHECK);
          b.setData(KEY_CORE_SRC, l);
          b.setData(KEY_CORE_DST, c);
          b.setSelection(configuration.breakMatrix[l][c]);
          b.setToolTipText(String.format("Check this box to indicate that breaks on core %s should stop core %s.", //$NON-NLS-1$
              coreLabels[l], coreLabels[c]));
          b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
              selectionChanged((Button) e.widget);
            }

          });
          fBctmButtonList.add(b);
        } else {
          Label diagBlankLabel = new Label(matrixComp, SWT.NONE);
          diagBlankLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
          diagBlankLabel.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
              e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
              Point p = diagBlankLabel.getSize();
              e.gc.setLineWidth(1);
              e.gc.drawLine(0, 0, p.x, p.y);
            }
          });
        }
      }
    }
  }

  /**
   * Add a listener notified when a break cross triggering selection changes.
   *
   * @param listener the listener
   */
  public void addBctmListener(BctmListener listener) {
    listeners.add(listener);
  }

  /**
   * Remove a break cross triggering listener.
   *
   * @return true, if the listener is removed
   */
  public boolean removeBctmListener(BctmListener listener) {
    return listeners.remove(listener);
  }

  /**
   * Selection changed and replace data as flags
   *
   * @param button done selection
   */
  private void selectionChanged(Button button) {
    // The Integer values stored at creation are unboxed here.
    int coreSrc = (int) button.getData(KEY_CORE_SRC);
    int coreDst = (int) button.getData(KEY_CORE_DST);
    boolean stop = button.getSelection();
    // The matrix is updated before listeners are called, so they see the new state.
    configuration.breakMatrix[coreSrc][coreDst] = stop;

    fireSelectionChanged(coreSrc, coreDst, stop, configuration);
  }

  private void fireSelectionChanged(int coreSrc, int coreDst, boolean stop, BctmConfiguration configuration) {
    // Listeners run in the order they were added. Adding or removing a listener from inside a
    // callback throws ConcurrentModificationException.
    for (BctmListener bctmListener : listeners) {
      bctmListener.selectionChanged(coreSrc, coreDst, stop, configuration);
    }
  }
}
