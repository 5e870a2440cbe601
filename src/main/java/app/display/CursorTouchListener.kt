/*
 * Turns finger drags on a touch view into movement of the shared cursor held in LayoutRepository,
 * and injects touches into the service at that cursor. The pointer id, last position, press time
 * and travelled distance live in the Ref holders passed in, so they persist from event to event
 * and are only reset by this listener. ACTION_DOWN must arrive before moves are applied, because
 * it records the tracked pointer and the starting point. On a move, the delta is scaled, clamped,
 * stored and pushed to the overlay. On release, a short, nearly still press becomes an injected
 * tap.
 */
package app.display

import android.view.MotionEvent
import android.view.View
import com.zendevo.keyboard.OverlayKeyboardService
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class CursorTouchListener(
    val service: OverlayKeyboardService,
    val activePointerId: Ref.IntRef,
    val lastX: Ref.FloatRef,
    val lastY: Ref.FloatRef,
    val downTime: Ref.LongRef,
    val moveDistance: Ref.FloatRef
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        // A view with no size is consumed without acting on it, which also keeps w and h from
        // dividing by zero further down.
        if (w <= 0.0f || h <= 0.0f) return true

        // Runs on every event, before the action is handled.
        val svc = service; LayoutRepository.clampCursor(svc)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only the first pointer is tracked, and later fingers are ignored until that
                // pointer lifts.
                activePointerId.element = event.getPointerId(0)
                lastX.element = event.getX(0)
                lastY.element = event.getY(0)
                downTime.element = event.eventTime
                moveDistance.element = 0.0f
            }
            MotionEvent.ACTION_MOVE -> {
                // If the tracked id is not in this event, for example after it was reset to -1,
                // this returns -1 and the move is ignored.
                val idx = event.findPointerIndex(activePointerId.element)
                if (idx >= 0) {
                    val newX = event.getX(idx)
                    val newY = event.getY(idx)
                    // Deltas are taken against the previous sample and the sample is stored right
                    // away, so each move applies only the new motion.
                    val dx = newX - lastX.element
                    val dy = newY - lastY.element
                    lastX.element = newX
                    lastY.element = newY
                    // Manhattan distance in view pixels, summed since DOWN, which ACTION_UP uses
                    // to tell a tap from a drag.
                    moveDistance.element += abs(dx) + abs(dy)

                    val screenW = svc.targetScreenWidth.toFloat()
                    // In true single-screen mode the keyboard overlay's height is taken off the
                    // usable height, with a floor of 1.
                    val screenH = if (svc.isTrueSingleScreen)
                        (svc.targetScreenHeight - svc.keyboardOverlayHeight).coerceAtLeast(1)
                            .toFloat() else svc.targetScreenHeight.toFloat()
                    // Example with a 1920x1080 screen (ratio 1.78): an 800x600 pad (ratio 1.33) is
                    // narrower, so effectiveW = 800 and the scale is 2.4, and one full-width swipe
                    // crosses the whole screen. A 1200x400 pad (ratio 3) is wider, so effectiveW =
                    // 400*1.78 ≈ 711 and the scale is about 2.7.
                    val touchScale = if (screenW <= 0.0f || screenH <= 0.0f ||
                        w <= 0.0f || h <= 0.0f) {
                        1.0f
                    } else {
                        val screenRatio = screenW / screenH
                        val touchRatio = w / h
                        val effectiveW = when {
                            touchRatio > screenRatio -> h * screenRatio
                            else -> w
                        }.coerceAtLeast(1.0f)
                        screenW / effectiveW
                    }
                    val sensitivity = svc.sensitivityMultiplier * touchScale

                    // X is bounded by the merged display width when one merged display is in use,
                    // and otherwise by the target screen width.
                    LayoutRepository.cursorX = LayoutRepository.clampCursor(
                        LayoutRepository.cursorX + dx * sensitivity,
                        if (svc.isSingleMergedDisplay) svc.mergedDisplayWidth.toFloat()
                        else svc.targetScreenWidth.toFloat()
                    )
                    LayoutRepository.cursorY = LayoutRepository.clampCursor(
                        LayoutRepository.cursorY + dy * sensitivity,
                        LayoutRepository.computeTargetHeight(svc).toFloat()
                    )
                    // The overlay receives the already clamped position.
                    svc.updateCursorOverlayPosition(
                        LayoutRepository.cursorX, LayoutRepository.cursorY
                    )

                    // In cursor mode each move is also injected as a MOVE at the new position.
                    if (LayoutRepository.cursorMode) {
                        // Slot 0 of the service's touch arrays must hold the position before the
                        // injection call reads it.
                        svc.touchX2[0] = LayoutRepository.cursorX
                        svc.touchY2[0] = LayoutRepository.cursorY
                        svc.injectTouchEventMulti(MotionEvent.ACTION_MOVE, 0, 1)
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val upIdx = event.actionIndex
                val upId = event.getPointerId(upIdx)
                // When the tracked finger lifts, the first remaining finger takes over. Its
                // current position becomes the new reference, so the cursor does not jump.
                if (upId == activePointerId.element) {
                    for (i in 0 until event.pointerCount) {
                        val id = event.getPointerId(i)
                        if (id != upId) {
                            activePointerId.element = id
                            lastX.element = event.getX(i)
                            lastY.element = event.getY(i)
                            break
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                val density = view.resources.displayMetrics.density
                // A tap needs cursor mode off, cursor not locked, under 250 ms since DOWN, and
                // less than 10 dp of travel. For example, at density 2.75 the limit is 27.5 px.
                val shouldClick =
                    !LayoutRepository.cursorMode && !LayoutRepository.cursorLocked &&
                            event.eventTime - downTime.element < 250L &&
                            moveDistance.element < 10 * density
                if (shouldClick) {
                    // The cursor is clamped again so the tap lands inside the current bounds.
                    LayoutRepository.clampCursor(svc)
                    svc.touchX2[0] = LayoutRepository.cursorX
                    svc.touchY2[0] = LayoutRepository.cursorY
                    // Injects DOWN then UP at the synced cursor position.
                    svc.injectTouchEventMulti(MotionEvent.ACTION_DOWN, 0, 1)
                    svc.injectTouchEventMulti(MotionEvent.ACTION_UP, 0, 1)
                }
                // With the id reset to -1, any later MOVE without a new DOWN finds no pointer.
                activePointerId.element = -1
            }
            MotionEvent.ACTION_CANCEL -> activePointerId.element = -1
        }
        // Every event is consumed, including sizes and actions that were ignored.
        return true
    }
}
