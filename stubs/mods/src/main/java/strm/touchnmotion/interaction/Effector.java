package strm.touchnmotion.interaction;

/** Stand-in for Touch & Motion's limbs that touch things. */
public enum Effector {
    LEFT_ARM,
    RIGHT_ARM
}
