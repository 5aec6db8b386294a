/*
 * Contract for a system component that reports a name.
 */
package com.cytetor.constraint;

public interface IHelpSystemComponent {
    String getName();
}
