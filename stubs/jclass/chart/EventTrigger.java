// Stand-in for jclass.chart.EventTrigger: which mouse modifiers start which interactive chart
// action. Kept as set; the stand-in chart has no interactive actions.
package jclass.chart;

public class EventTrigger {
  int modifiers;
  int action;

  public EventTrigger(int modifiers, int action) {
    this.modifiers = modifiers;
    this.action = action;
  }
}
