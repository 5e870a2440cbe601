package app.slot

/**
 * A context element that holds a per-thread slot. SelectorFunction counts and picks these among
 * the elements it folds over; it needs the type only.
 */
interface SlotInfo
