/*
 * Contract for a log tab: its source, title and clearing.
 */
package app.tabs;

import app.source.TabSource;

public interface LogTab {

   TabSource getSource();

   String getTitle();

   void clear();
}
