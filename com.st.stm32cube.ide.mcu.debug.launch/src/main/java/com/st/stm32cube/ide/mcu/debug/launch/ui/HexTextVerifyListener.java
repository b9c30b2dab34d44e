package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Simple listener that allow only HEX insertion
 *
 */
public class HexTextVerifyListener implements VerifyListener {
  @Override
  public void verifyText(VerifyEvent e) {
    // Typed keys pass only as hex digits or control keys; an 'x' passes only as the second
    // character, after a leading 0, as in 0x1F.
    if (e.character == 'x') {
      String text = ((Text) e.getSource()).getText().trim();
      // Only allow x right after a leading 0
      e.doit = (e.start == 1) && (e.end == 1) && (text.charAt(0) == '0');
    } else {
      // no character: pasted or set text, which is hex with an optional leading 0x
      e.doit = e.character == 0 ? e.text.matches("(0x)?\\p{XDigit}*") //$NON-NLS-1$
          : Character.isDigit(e.character) || Character.isISOControl(e.character)
          || "abcdef".contains(String.valueOf(e.character).toLowerCase()); //$NON-NLS-1$
    }
  }
}
