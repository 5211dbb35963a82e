// Stand-in for an axis of the JClass Chart bean: how the axis is annotated.
package jclass.chart;

public class JCAxis {
  /** Annotation method that labels the axis with the data view's point labels. */
  public static final int POINT_LABELS = 3;

  int annotationMethod;

  public void setAnnotationMethod(int method) { annotationMethod = method; }
}
