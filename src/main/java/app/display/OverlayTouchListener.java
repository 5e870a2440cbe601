/*
 * Turns touches on overlay controls into touch gestures injected through the service, and the
 * action code picks the mode. Code 0 holds a one-finger tap at the stored cursor and code 1 a
 * two-finger press around it; static held flags stop a repeated DOWN from injecting twice. Code 2
 * and the default work as a touchpad that tracks up to two pointers. Code 2 works only inside
 * computed target bounds and moves the cursor overlay, while the default maps the whole view. Slot
 * coordinates go into the service's touch arrays before each injection, and padIdToSlot links
 * pointer ids to slots.
 */
package app.display;

import android.view.MotionEvent;
import android.view.View;

import com.zendevo.keyboard.OverlayKeyboardService;

import java.util.Map;

public final class OverlayTouchListener implements View.OnTouchListener {
    public final int action;
    public final OverlayKeyboardService service;

    public OverlayTouchListener(OverlayKeyboardService overlayKeyboardService, int i) {
        this.action = i;
        this.service = overlayKeyboardService;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // In modes 0 and 1 this records whether the event was handled; in mode 2's MOVE it records
        // whether any pointer got new coordinates.
        boolean consumed;
        int actionIndex;
        switch (action) {
            case 0: {
                // Press state is updated for every event before any filtering, so the button's
                // look follows the finger even for events that are not consumed.
                ThemeManager.updatePressState(v, event);
                // getAction keeps the pointer-index bits, so a second finger's POINTER_DOWN or
                // POINTER_UP matches none of the tested values and is left unconsumed.
                int eventAction = event.getAction();
                // Only DOWN, UP and CANCEL are consumed. Other events return false so
                // the view still receives them.
                if (eventAction != MotionEvent.ACTION_DOWN) {
                    if (eventAction != MotionEvent.ACTION_UP && eventAction != MotionEvent.ACTION_CANCEL) {
                        consumed = false;
                    } else {
                        consumed = true;
                        // UP injects only if a DOWN was injected earlier. A release without a
                        // matching press sends nothing.
                        if (LayoutRepository.tapHeld) {
                            LayoutRepository.tapHeld = false;
                            service.injectTouchEventMulti(MotionEvent.ACTION_UP, 0, 1);
                        }
                    }
                } else {
                    // While the tap is held, a second DOWN injects nothing. The flag is static, so
                    // it is shared by every instance.
                    if (!LayoutRepository.tapHeld) {
                        service.vibrateKey();
                        LayoutRepository.tapHeld = true;
                        // Pressed pads are released and the cursor is clamped before the tap
                        // position is read from cursorX and cursorY.
                        LayoutRepository.releasePressedPads(service);
                        LayoutRepository.clampCursor(service);
                        // Slot 0 of the shared coordinate arrays is written before the injection
                        // reads it. The call itself passes only the index 0 and a count of 1.
                        service.getTouchX2()[0] = LayoutRepository.cursorX;
                        service.getTouchY2()[0] = LayoutRepository.cursorY;
                        service.injectTouchEventMulti(MotionEvent.ACTION_DOWN, 0, 1);
                    }
                    consumed = true;
                }
                return consumed;
            }

            // Follows the same protocol as code 0, with twoFingerHeld as the guard and two
            // injected pointers instead of one.
            case 1: {
                ThemeManager.updatePressState(v, event);
                int eventAction = event.getAction();
                if (eventAction != MotionEvent.ACTION_DOWN) {
                    if (eventAction != MotionEvent.ACTION_UP && eventAction != MotionEvent.ACTION_CANCEL) {
                        consumed = false;
                    } else {
                        consumed = true;
                        // Release runs in reverse order: pointer 1 lifts with POINTER_UP, then
                        // the gesture ends with UP on pointer 0.
                        if (LayoutRepository.twoFingerHeld) {
                            LayoutRepository.twoFingerHeld = false;
                            service.injectTouchEventMulti(service.actionWithIndex(MotionEvent.ACTION_POINTER_UP, 1), 1, 2);
                            service.injectTouchEventMulti(MotionEvent.ACTION_UP, 0, 1);
                        }
                    }
                } else {
                    // Guards against duplicate presses: while held, a repeated DOWN neither
                    // vibrates nor injects.
                    if (!LayoutRepository.twoFingerHeld) {
                        service.vibrateKey();
                        LayoutRepository.twoFingerHeld = true;
                        LayoutRepository.releasePressedPads(service);
                        LayoutRepository.clampCursor(service);
                        // Two pointers placed on either side of the cursor
                        service.getTouchX2()[0] = LayoutRepository.cursorX - 15.0f;
                        service.getTouchY2()[0] = LayoutRepository.cursorY;
                        // With the cursor at (200, 300), the pointers land at (185, 300) and (215,
                        // 300), 30 pixels apart.
                        service.getTouchX2()[1] = LayoutRepository.cursorX + 15.0f;
                        service.getTouchY2()[1] = LayoutRepository.cursorY;
                        // Pointer 0 goes down first, then pointer 1 joins with POINTER_DOWN.
                        service.injectTouchEventMulti(MotionEvent.ACTION_DOWN, 0, 1);
                        service.injectTouchEventMulti(service.actionWithIndex(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 2);
                    }
                    consumed = true;
                }
                return consumed;
            }

            case 2: {
                int actionMasked = event.getActionMasked();
                // For POINTER_DOWN and POINTER_UP this index names the finger that changed. Other
                // cases read index 0 or loop over pointers instead.
                actionIndex = event.getActionIndex();
                float width = v.getWidth();
                float height = v.getHeight();
                // A view that has not been measured has no area to map into, so every event is
                // consumed without injection until layout gives it a size.
                if (width <= 0.0f || height <= 0.0f) {
                    return true;
                }
                
                // Bounds are recomputed on every event from the current view size and the
                // service's state.
                ActiveRect targetBounds = KeyboardGeometry.computeTargetBounds(width, height, service);
                
                int count;
                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        float rawX = event.getX(0);
                        float rawY = event.getY(0);
                        // A DOWN outside the target area is consumed but starts nothing. Later
                        // MOVE and UP events then find no tracked pointer and inject nothing.
                        if (!KeyboardGeometry.containsPoint(targetBounds, rawX, rawY)) {
                            return true;
                        }
                        int pointerId = event.getPointerId(0);
                        // Slots left by a gesture that never ended are cancelled for one or
                        // two pointers before the new gesture starts.
                        if (!service.getPadIdToSlot().isEmpty()) {
                            service.injectTouchEventMulti(MotionEvent.ACTION_CANCEL, 0, service.getPadIdToSlot().size() < 2 ? 1 : 2);
                            service.getPadIdToSlot().clear();
                        }
                        // The first pointer is registered before mapping. If mapping then fails,
                        // the pointer stays registered but no DOWN is injected.
                        KeyboardGeometry.getSlotForPad(service, pointerId);
                        
                        kotlin.Pair coords = KeyboardGeometry.mapTouchToScreen(targetBounds, service, rawX, rawY);
                        // When mapping returns null, the touch has no screen position and nothing
                        // is injected.
                        if (coords == null) {
                            return true;
                        }
                        float screenX = ((Number) coords.getFirst()).floatValue();
                        float screenY = ((Number) coords.getSecond()).floatValue();
                        service.getTouchX2()[0] = screenX;
                        service.getTouchY2()[0] = screenY;
                        // The cursor overlay follows slot 0, and only while the overlay is shown.
                        if (service.isCursorOverlayShown()) {
                            service.updateCursorOverlayPosition(screenX, screenY);
                        }
                        service.injectTouchEventMulti(MotionEvent.ACTION_DOWN, 0, 1);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger is injected only when it lies inside the bounds and
                        // getSlotForPad hands it slot 1. Otherwise it is consumed and ignored.
                        if (event.getPointerCount() < 2) {
                            return true;
                        }
                        float touchX = event.getX(actionIndex);
                        float touchY = event.getY(actionIndex);
                        if (!KeyboardGeometry.containsPoint(targetBounds, touchX, touchY)) {
                            return true;
                        }
                        if (KeyboardGeometry.getSlotForPad(service, event.getPointerId(actionIndex)) != 1) {
                            return true;
                        }
                        kotlin.Pair secondCoords = KeyboardGeometry.mapTouchToScreen(targetBounds, service, touchX, touchY);
                        if (secondCoords != null) {
                            service.getTouchX2()[1] = ((Number) secondCoords.getFirst()).floatValue();
                            service.getTouchY2()[1] = ((Number) secondCoords.getSecond()).floatValue();
                            service.injectTouchEventMulti(service.actionWithIndex(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 2);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        int pointerId_ = event.getPointerId(actionIndex);
                        // Pointers that were never registered, such as a second finger that landed
                        // outside the bounds, are ignored here.
                        Integer slot = (Integer) service.getPadIdToSlot().get(pointerId_);
                        if (slot == null) {
                            return true;
                        }
                        int slotIndex = slot;
                        // POINTER_UP is sent only while two pointers are tracked. When a single
                        // pointer is tracked, the later UP ends the gesture instead.
                        if (service.getPadIdToSlot().size() >= 2) {
                            service.injectTouchEventMulti(service.actionWithIndex(MotionEvent.ACTION_POINTER_UP, slotIndex), slotIndex, 2);
                        }
                        service.getPadIdToSlot().remove(Integer.valueOf(pointerId_));
                        // Lifting slot 1, or lifting the last tracked pointer, needs no
                        // renumbering.
                        if (slotIndex != 0 || service.getPadIdToSlot().size() != 1) {
                            return true;
                        }
                        // When slot 0 lifts and one pointer remains, the survivor moves into slot
                        // 0 and its coordinates are copied over. For example, if slot 1 sits at
                        // (400, 120), slot 0 becomes (400, 120) and that pointer's entry is set to
                        // 0.
                        service.getTouchX2()[0] = service.getTouchX2()[1];
                        service.getTouchY2()[0] = service.getTouchY2()[1];
                        Map.Entry remainingEntry = (Map.Entry) kotlin.collections.CollectionsKt.first(service.getPadIdToSlot().entrySet());
                        int remainingPadId = ((Number) remainingEntry.getKey()).intValue();
                        service.getPadIdToSlot().put(remainingPadId, 0);
                        service.getPadIdToSlot().entrySet().removeIf(new FunctionPredicate(new KeyMatchPredicate(remainingPadId, 0), 0));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The injected count mirrors the tracked pointers: none gives 0 and no
                        // injection, one gives 1, and two or more give 2.
                        if (service.getPadIdToSlot().size() < 2) {
                            count = !service.getPadIdToSlot().isEmpty() ? 1 : 0;
                        } else {
                            count = 2;
                        }
                        if (count > 0) {
                            // UP is forwarded as UP and CANCEL as CANCEL.
                            service.injectTouchEventMulti(actionMasked != MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, 0, count);
                        }
                        // The map is cleared after every UP or CANCEL, so the next DOWN starts
                        // with no slots.
                        service.getPadIdToSlot().clear();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        consumed = false;
                        // Only the first two pointer indices are read, matching the two available
                        // slots.
                        int pointerCount = Math.min(event.getPointerCount(), 2);
                        for (int i = 0; i < pointerCount; i++) {
                            int pointerId__ = event.getPointerId(i);
                            Integer slotIdx = (Integer) service.getPadIdToSlot().get(pointerId__);
                            if (slotIdx == null) {
                                continue;
                            }
                            int slot_ = slotIdx;
                            kotlin.Pair mappedCoords = KeyboardGeometry.mapTouchToScreen(targetBounds, service, event.getX(i), event.getY(i));
                            if (mappedCoords == null) {
                                continue;
                            }
                            Object newX = mappedCoords.getFirst();
                            Object newY = mappedCoords.getSecond();
                            // The slot, not the event's pointer index, chooses the array entry. A
                            // finger that moved into slot 0 therefore keeps writing index 0.
                            service.getTouchX2()[slot_] = ((Number) newX).floatValue();
                            service.getTouchY2()[slot_] = ((Number) newY).floatValue();
                            if (slot_ == 0 && service.isCursorOverlayShown()) {
                                service.updateCursorOverlayPosition(((Number) newX).floatValue(), ((Number) newY).floatValue());
                            }
                            consumed = true;
                        }
                        // MOVE is injected only when some coordinate changed and a pointer is
                        // still tracked. The count is 2 when two pointers are tracked and 1
                        // otherwise.
                        if (!consumed || service.getPadIdToSlot().isEmpty()) {
                            return true;
                        }
                        service.injectTouchEventMulti(MotionEvent.ACTION_MOVE, 0, service.getPadIdToSlot().size() >= 2 ? 2 : 1);
                        return true;
                }
                // Any other masked action is consumed without injection.
                return true;
            }

            default: {
                // Follows the same touchpad protocol as code 2, but across the whole view. There
                // is no bounds check, the mapped pair is used without a null check, and the cursor
                // overlay is not moved.
                int actionMasked = event.getActionMasked();
                actionIndex = event.getActionIndex();
                float width = v.getWidth();
                float height = v.getHeight();
                if (width <= 0.0f || height <= 0.0f) {
                    return true;
                }

                int count;
                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        // Slots left behind by an unfinished gesture are cancelled first, as in
                        // code 2, so the new DOWN starts a separate gesture.
                        if (!service.getPadIdToSlot().isEmpty()) {
                            service.injectTouchEventMulti(MotionEvent.ACTION_CANCEL, 0, service.getPadIdToSlot().size() < 2 ? 1 : 2);
                            service.getPadIdToSlot().clear();
                        }
                        // The first pointer is registered before its position is mapped and
                        // written to slot 0.
                        LayoutRepository.getSlotForPad(service, event.getPointerId(0));
                        kotlin.Pair coords = LayoutRepository.mapTouchToScreen(service, width, height, event.getX(0), event.getY(0));
                        float screenX = ((Number) coords.getFirst()).floatValue();
                        float screenY = ((Number) coords.getSecond()).floatValue();
                        service.getTouchX2()[0] = screenX;
                        service.getTouchY2()[0] = screenY;
                        service.injectTouchEventMulti(MotionEvent.ACTION_DOWN, 0, 1);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The same slot-1 rule as code 2, without the bounds test: a second finger
                        // anywhere on the view can join the gesture.
                        if (event.getPointerCount() < 2 || LayoutRepository.getSlotForPad(service, event.getPointerId(actionIndex)) != 1) {
                            return true;
                        }
                        kotlin.Pair secondCoords = LayoutRepository.mapTouchToScreen(service, width, height, event.getX(actionIndex), event.getY(actionIndex));
                        float secondX = ((Number) secondCoords.getFirst()).floatValue();
                        float secondY = ((Number) secondCoords.getSecond()).floatValue();
                        service.getTouchX2()[1] = secondX;
                        service.getTouchY2()[1] = secondY;
                        service.injectTouchEventMulti(service.actionWithIndex(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 2);
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        int pointerId_ = event.getPointerId(actionIndex);
                        Integer slot = (Integer) service.getPadIdToSlot().get(pointerId_);
                        if (slot == null) {
                            return true;
                        }
                        int slotIndex = slot;
                        // With two pointers tracked, the lifted slot's index is encoded into
                        // POINTER_UP so the matching injected pointer is released.
                        if (service.getPadIdToSlot().size() >= 2) {
                            service.injectTouchEventMulti(service.actionWithIndex(MotionEvent.ACTION_POINTER_UP, slotIndex), slotIndex, 2);
                        }
                        service.getPadIdToSlot().remove(Integer.valueOf(pointerId_));
                        if (slotIndex != 0 || service.getPadIdToSlot().size() != 1) {
                            return true;
                        }
                        // As in code 2, a survivor in slot 1 takes over slot 0 and its
                        // coordinates, so later single-pointer events use index 0.
                        service.getTouchX2()[0] = service.getTouchX2()[1];
                        service.getTouchY2()[0] = service.getTouchY2()[1];
                        Map.Entry remainingEntry = (Map.Entry) kotlin.collections.CollectionsKt.first(service.getPadIdToSlot().entrySet());
                        int remainingPadId = ((Number) remainingEntry.getKey()).intValue();
                        service.getPadIdToSlot().put(remainingPadId, 0);
                        service.getPadIdToSlot().entrySet().removeIf(new FunctionPredicate(new KeyMatchPredicate(remainingPadId, 1), 1));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (service.getPadIdToSlot().size() < 2) {
                            // The count follows the tracked pointers: 0 skips injection, 1 for a
                            // single finger, and 2 for two or more.
                            count = !service.getPadIdToSlot().isEmpty() ? 1 : 0;
                        } else {
                            count = 2;
                        }
                        if (count > 0) {
                            service.injectTouchEventMulti(actionMasked != MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, 0, count);
                        }
                        service.getPadIdToSlot().clear();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Each tracked pointer among the first two is mapped into its slot. Unlike
                        // code 2, there is no changed flag, so MOVE is injected after the loop
                        // whatever the loop found.
                        int pointerCount = Math.min(event.getPointerCount(), 2);
                        for (int i = 0; i < pointerCount; i++) {
                            int pointerId__ = event.getPointerId(i);
                            Integer slotIdx = (Integer) service.getPadIdToSlot().get(pointerId__);
                            if (slotIdx == null) {
                                continue;
                            }
                            int slot_ = slotIdx;
                            kotlin.Pair mappedCoords = LayoutRepository.mapTouchToScreen(service, width, height, event.getX(i), event.getY(i));
                            float newX = ((Number) mappedCoords.getFirst()).floatValue();
                            float newY = ((Number) mappedCoords.getSecond()).floatValue();
                            service.getTouchX2()[slot_] = newX;
                            service.getTouchY2()[slot_] = newY;
                        }
                        // Two pointers are injected when two are tracked, and one otherwise.
                        service.injectTouchEventMulti(MotionEvent.ACTION_MOVE, 0, service.getPadIdToSlot().size() >= 2 ? 2 : 1);
                        return true;
                }
                return true;
            }
        }
    }
}
