/*
 * Empty class in the receivers package with no members.
 */
package app.miroren.receivers;

public class AlarmWakeReceiver
{
}
