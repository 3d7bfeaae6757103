// Stand-in for the ArcAnimator library's side: which side of the straight path the arc bulges to.
package io.codetail.animation.arcanimator;

public enum Side {
    LEFT, RIGHT
}
