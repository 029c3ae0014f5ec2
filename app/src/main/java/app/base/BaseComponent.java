/*
 * An empty abstract base that implements ComponentContract and adds no members of its own.
 */
package app.base;

import component.ComponentContract;

public abstract class BaseComponent implements ComponentContract {
}
