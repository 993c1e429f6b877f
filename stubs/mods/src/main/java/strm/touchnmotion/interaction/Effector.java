package strm.touchnmotion.interaction;

/** Stand-in for Touch & Motion's limbs that touch things. */
public enum Effector {
    RIGHT_ARM
}
