/*
 * Packs many unrelated one-argument callbacks into one function class: the constructor stores a
 * branch number and two captured objects, and invoke switches on that number, casting the captures
 * and the argument to the types the chosen branch expects. The branches cover text-selection drags
 * and context menus, placement with layer blocks, semantics setup, drawing with clips and
 * outlines, font loading and caching, cleanup under locks after completion or cancellation,
 * transition bookkeeping, touch interop and fling velocity. A branch number paired with captures
 * of the wrong types fails with ClassCastException at the first cast. Most branches return Unit; a
 * few return a handle or a new object that the caller keeps.
 */
package androidx.room

import access.AccessibilityWatcher
import access.ServicesApi
import access.ValueSource
import android.os.Build
import android.os.CancellationSignal
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.lifecycle.Lifecycle
import animation.AnimatedValue
import animation.ChildTransition
import animation.EmptyHandle
import animation.RemovalHandle
import animation.TransitionGroup
import animation.TransitionItem
import animation.TransitionState
import au.net.solraro.aeryx.ble.ListenerAdapter
import cache.DrawCache
import callbacks.ValueObserver
import contextmenu.MenuScope
import contextmenu.MenuState
import datastore.UpdateMessage
import drawing.DrawingScope
import effects.DisposeHandle
import fonts.DefaultFamily
import fonts.FontRequest
import fonts.FontResolver
import fonts.FontResult
import fonts.NamedFamily
import fonts.TypefaceFactory
import geometry.Size2D
import gestures.DragEnd
import gestures.DragEvents
import gestures.DragNode
import gestures.GestureEvent
import graphics.ColorBox
import graphics.CompletionHandler
import graphics.FillBrush
import graphics.GraphicsPath
import graphics.GraphicsUtils
import graphics.LayerBlockModifier
import graphics.LayerModifierNode
import graphics.LayerScope
import graphics.OutlineShape
import graphics.PathOutline
import graphics.ShapeSpec
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import layout.PaddingSpec
import lru.LruMap
import material.AnchorValue
import material.ClickAction
import material.ColorSource
import material.DraggableState
import material.ExpandState
import material.LabelMetrics
import material.ScaleMath
import material.ViewCallbackRegistration
import motion.StateWatcher
import node.ContentScope
import node.DrawBlock
import node.NodeLocals
import packing.Packing
import placement.PlacedItem
import placement.Placer
import platform.AndroidClipboard
import platform.Locals
import platform.UiController
import platform.ViewConfig
import pointer.DispatchMode
import pointer.EventSink
import pointer.PointerChange
import pointer.TouchInteropFilter
import rendering.RenderState
import runtime.ChangeCoordinator
import runtime.CoordinatorState
import runtime.FrameAwaiter
import runtime.FrameClock
import runtime.StateRecorder
import semantics.ActionEntry
import semantics.Actions
import semantics.PropertyKeys
import semantics.PropertyReceiver
import semantics.SemanticsHelpers
import shared.TargetHolder
import support.ClickHandler
import support.DrawUtils
import sync.SharedMonitor
import tasks.Task
import tasks.TaskList
import text.MenuItem
import textfield.FieldSelectionManager
import textfield.MenuItemAction
import textfield.SelectionMode
import textlayout.LabelProvider
import textlayout.TextRanges
import tracking.TrackerUtils
import unit.Direction
import unit.ScreenDensity
import unit.VelocityValue
import velocity.PointerVelocityTracker
import velocity.Sample

/**
 * Single-argument function object; [d] selects which body runs and [e] and [f] are its captured values.
 */
class c_2(
    @JvmField val d: Int,
    @JvmField val e: Any?,
    @JvmField val f: Any?
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Builds an instance of branch 6 with the expand state and controller as its two captures, so
     * invoke later sets a role and a click action from them.
     */
    constructor(
        flag: Boolean,
        firstText: String?,
        secondText: String?,
        thirdText: String?,
        expandState: ExpandState?,
        controller: UiController?
    ) : this(6, expandState, controller)

    /**
     * Branches 0, 5, 15, 17, 18, 21, 22, 23, 27 and 28 ignore the argument and work only from the
     * captures; the others cast it to the type they consume.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? {
        when (d) {
            // Cancels both the platform signal and the coroutine job, so whichever side is still
            // waiting stops; passing null to Job.cancel makes the job use a default cancellation
            // cause.
            0 -> {
                (e as CancellationSignal).cancel()
                (f as Job).cancel(null)
                return Unit
            }
            1 -> {
                // Extends the selection to the pointer position while dragging, but only when the
                // manager is enabled, the text is non-empty and a layout result exists.
                val change = argument as PointerChange
                val holder = e as TargetHolder
                val position = change.position
                val mode = f as SelectionMode
                val manager = holder.target as FieldSelectionManager
                // The change is consumed only when the selection was extended; otherwise it is
                // left unconsumed so other pointer handlers still see it.
                var consumed = true
                if (manager.isEnabled() && manager.value().annotatedText.text.length != 0 &&
                    manager.fieldState?.layoutResult() != null
                ) {
                    holder.extendSelection(manager.value(), position, false, mode)
                } else {
                    consumed = false
                }
                if (consumed) {
                    change.consume()
                }
                return Unit
            }
            2 -> {
                // Builds the text context menu with cut, copy, paste and select all, in that
                // order; each item gets a label provider with code 20 and an action carrying index
                // 0 to 3.
                val scope = argument as MenuScope
                val manager = e as FieldSelectionManager
                val editable = manager.editable
                val collapsed = TextRanges.isCollapsed(manager.value().selection)
                val menuState = f as MenuState

                val cut = MenuItem.Cut
                // Cut needs both a non-collapsed selection and an editable field, because it
                // removes text.
                val canCut = !collapsed && editable.value as Boolean
                MenuScope.item(scope, LabelProvider(20, cut), canCut, MenuItemAction(menuState, manager, 0))

                val copy = MenuItem.Copy
                // Copy needs only a non-collapsed selection, so text in a read-only field can
                // still be copied.
                MenuScope.item(scope, LabelProvider(20, copy), !collapsed, MenuItemAction(menuState, manager, 1))

                val paste = MenuItem.Paste
                // Paste is enabled only when the field is editable, a clipboard is present and its
                // primary clip description declares a text MIME type; a null description counts as
                // no text.
                val canPaste = if (editable.value as Boolean) {
                    val clipboardManager = manager.clipboard
                    if (clipboardManager != null) {
                        val description = (clipboardManager as AndroidClipboard).manager.primaryClipDescription
                        description?.hasMimeType("text/*") ?: false
                    } else {
                        false
                    }
                } else {
                    false
                }
                MenuScope.item(scope, LabelProvider(20, paste), canPaste, MenuItemAction(menuState, manager, 2))

                val selectAll = MenuItem.SelectAll
                // Select all is disabled when the selection already covers the whole text: with 5
                // characters and selection 0..5 the lengths are both 5, and empty text with a
                // collapsed selection gives 0 == 0.
                val canSelectAll =
                    TextRanges.length(manager.value().selection) != manager.value().annotatedText.text.length
                MenuScope.item(scope, LabelProvider(20, selectAll), canSelectAll, MenuItemAction(menuState, manager, 3))

                return Unit
            }
            3 -> {
                // Branches 3 and 4 place the item in the same way and differ only in whether the
                // layer block is read from a modifier or from a node.
                Placer.placeWithBlock(argument as Placer, e as PlacedItem, (f as LayerBlockModifier).layerBlock)
                return Unit
            }
            4 -> {
                Placer.placeWithBlock(argument as Placer, e as PlacedItem, (f as LayerModifierNode).layerBlock)
                return Unit
            }
            5 -> {
                // Creates a registration for the callback on the view and returns it wrapped in a
                // DisposeHandle of kind 2, which the caller holds.
                val view = e as View
                val callback = f as Function0<*>
                val registration = ViewCallbackRegistration(view, callback)
                return DisposeHandle(2, registration)
            }
            6 -> {
                // Sets semantics role 6 and installs a click action with no label, whose handler
                // is built from the captured expand state and controller.
                val receiver = argument as PropertyReceiver
                SemanticsHelpers.setRole(receiver, 6)
                val expandState = e as ExpandState
                val controller = f as UiController
                val handler = ClickHandler(expandState, controller)
                receiver.set(Actions.click, ActionEntry(null, handler))
                return Unit
            }
            7 -> {
                // Scales the layer and moves its transform origin with the drag offset; NaN values
                // or a zero height skip both steps, since the origin divides by the height.
                val layer = argument as LayerScope
                val offset = (e as DraggableState).controller.offset.floatValue()
                val height = Size2D.height(layer.size)
                if (!offset.isNaN() && !height.isNaN() && height != 0.0f) {
                    val scale = ((f as AnimatedValue).currentValue() as Number).toFloat()
                    layer.setScaleX(ScaleMath.scaleX(layer, scale))
                    layer.setScaleY(ScaleMath.scaleY(layer, scale))
                    // The origin is horizontally centred, and vertically (offset + height) /
                    // height: an offset of 50 on a height of 200 gives 1.25, below the bottom
                    // edge, and an offset of -100 gives 0.5.
                    layer.setTransformOrigin(GraphicsUtils.transformOrigin(0.5f, (offset + height) / height))
                }
                return Unit
            }
            8 -> {
                // Sets the float property to 1.0, uses the captured string as the label and
                // attaches a click action that wraps the captured function.
                val receiver = argument as PropertyReceiver
                val properties = SemanticsHelpers.properties
                val key = PropertyKeys.floatKey
                val property = SemanticsHelpers.properties[9]
                key.setValue(receiver, 1.0f)
                SemanticsHelpers.setLabel(receiver, e as String)
                val action = f as Function0<*>
                val clickAction = ClickAction(action, 1)
                receiver.set(Actions.click, ActionEntry(null, clickAction))
                return Unit
            }
            9 -> {
                // Draws the content with a gap cut out for the label; the gap's horizontal span is
                // the label width plus one gap on each side, starting at the start padding minus
                // one gap.
                val scope = argument as ContentScope
                val labelSize = ((e as ValueSource).get() as Size2D).packed
                val labelWidth = Size2D.width(labelSize)
                if (labelWidth > 0.0f) {
                    val gap = scope.toPx(LabelMetrics.gap)
                    val canvasScope = scope.canvasScope
                    // Example in LTR with a 4px gap, 16px start padding and a 40px label:
                    // startPadding is 12, right is 8 + 40 + 12 = 60, and left is 12.
                    val startPadding = scope.toPx((f as PaddingSpec).start(scope.layoutDirection)) - gap
                    val two = 2f
                    var right = gap * two + (labelWidth + startPadding)
                    val layoutDirection = scope.layoutDirection
                    // In RTL the span is mirrored from the canvas width: with a 300px canvas the
                    // example gives left 300 - 60 = 240, and right is then set to 300 - 12 = 288;
                    // a negative startPadding is clamped to 0 for the edge next to the border.
                    val left = when (layoutDirection) {
                        Direction.Rtl -> Size2D.width(canvasScope.size()) - right
                        else -> if (startPadding < 0.0f) 0.0f else startPadding
                    }
                    when (scope.layoutDirection) {
                        Direction.Rtl -> right =
                            Size2D.width(canvasScope.size()) - (if (!(startPadding < 0.0f)) startPadding else 0.0f)
                        else -> {}
                    }
                    val labelHeight = Size2D.height(labelSize)
                    // The cut-out is centred vertically on y = 0, half the label height above and
                    // half below, so the label sits across the top edge.
                    val top = -labelHeight / two
                    val bottom = labelHeight / two
                    val context = canvasScope.context
                    val previousSize = context.size()
                    // The canvas is saved before the clip and restored in finally with the size
                    // read beforehand, so the restore runs even if drawContent throws.
                    context.canvas().save()
                    try {
                        // Cut the label area out of the content before drawing it.
                        ((context.transform as TargetHolder).target as RenderState).canvas()
                            .clipRect(left, top, right, bottom, 0)
                        scope.drawContent()
                    } finally {
                        DrawUtils.restore(context, previousSize)
                    }
                } else {
                    // A label with zero or negative width needs no gap, so the content is drawn
                    // without a clip.
                    scope.drawContent()
                }
                return Unit
            }
            10 -> {
                // Factory that creates a new DraggableState for each anchor value, sharing the
                // captured density and confirm-change callback.
                val value = argument as AnchorValue
                val density = e as ScreenDensity
                val confirmChange = f as Function1<Any?, Any?>
                return DraggableState(density, value, confirmChange)
            }
            11 -> {
                // Runs on completion: it forwards the cause to the handler, closes the queue with
                // the same cause, then fails every message still buffered.
                val cause = argument as Throwable?
                (e as CompletionHandler).invoke(cause)
                val queue = (f as com.google.firebase.messaging.a0_2).f as Channel<Any?>
                // Closing before draining makes later sends to the queue fail, so the drain loop
                // sees a finite set of messages.
                queue.close(cause)
                while (true) {
                    // tryReceive yields null once the queue is empty, which ends the loop.
                    val message = queue.tryReceive().getOrNull() ?: break
                    val ack = (message as UpdateMessage).ack
                    // A null cause means the scope ended without an error, so waiting callers
                    // still get a CancellationException rather than a silent hang.
                    val error = cause
                        ?: CancellationException("DataStore scope was cancelled before updateData could complete")
                    ack.completeExceptionally(error)
                }
                return Unit
            }
            12 -> {
                // Acts only on ON_RESUME; every other lifecycle event passes through unchanged.
                if (argument as Lifecycle.Event == Lifecycle.Event.ON_RESUME) {
                    val watcher = e as AccessibilityWatcher
                    val accessManager = f as AccessibilityManager

                    // Each state is seeded from the manager's current value before its listener is
                    // added, so it is correct even if no change event ever arrives.
                    val enabled = accessManager.isEnabled
                    watcher.enabledState.value = enabled
                    accessManager.addAccessibilityStateChangeListener(watcher)

                    val touchExplorationListener = watcher.touchListener
                    if (touchExplorationListener != null) {
                        val touchExplorationEnabled = accessManager.isTouchExplorationEnabled
                        touchExplorationListener.state.value = touchExplorationEnabled
                        accessManager.addTouchExplorationStateChangeListener(touchExplorationListener)
                    }
                    // The services listener is registered only on API 33 (TIRAMISU) and above, and
                    // only if the watcher has one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val servicesListener = watcher.servicesListener
                        if (servicesListener != null) {
                            val servicesEnabled = AccessibilityWatcher.servicesEnabled(accessManager)
                            servicesListener.state.value = servicesEnabled
                            ServicesApi.register(accessManager, ListenerAdapter.asServicesListener(servicesListener))
                        }
                    }
                }
                return Unit
            }
            13 -> {
                // Draws the outline with the colour read from the state when the drawing runs, so
                // a colour change shows on the next draw.
                GraphicsUtils.drawOutline(
                    argument as DrawingScope,
                    e as OutlineShape,
                    ((f as ColorSource).state.get() as ColorBox).value
                )
                return Unit
            }
            14 -> {
                // Computes the outline from the cache's size, layout direction and the cache
                // itself, then returns a draw-behind block that wraps a branch-13 instance
                // carrying that outline and colour source.
                val cache = argument as DrawCache
                val outline = (e as ShapeSpec).outline(cache.params.size(), cache.params.layoutDirection, cache)
                val colorSource = f as ColorSource
                val drawOutline = c_2(13, outline, colorSource)
                return cache.drawBehind(DrawBlock(11, drawOutline))
            }
            15 -> {
                val resolver = e as FontResolver
                val request = f as FontRequest
                val family = request.family
                val factory = resolver.adapterHolder.target as TypefaceFactory
                val style = request.style
                val weight = request.weight
                // A null family or DefaultFamily yields the default typeface and NamedFamily a
                // named one; any other family type falls to null and the request fails with
                // IllegalStateException.
                val result: FontResult? = if (family == null || family is DefaultFamily) {
                    FontResult(factory.createDefault(weight, style))
                } else if (family is NamedFamily) {
                    FontResult(factory.createNamed(family, weight, style))
                } else {
                    null
                }
                if (result == null) {
                    throw IllegalStateException("Could not load font")
                }
                return result
            }
            16 -> {
                // Updates the font cache under the owner's lock: a cacheable result is stored for
                // its request, and a non-cacheable one removes any entry already kept for that
                // request.
                val result = argument as FontResult
                val owner = e as androidx.fragment.app.l0_2
                val lock = owner.e as SharedMonitor
                val request = f as FontRequest

                synchronized(lock) {
                    if (result.cacheable) {
                        (owner.f as LruMap).put(request, result)
                    } else {
                        (owner.f as LruMap).remove(request)
                    }
                }
                return Unit
            }
            17 -> {
                // Takes the awaiter off the clock's list; clearing the flag under the same lock
                // once the list is empty keeps the flag and the list in agreement.
                val clock = e as FrameClock
                val lock = clock.lock
                val awaiter = f as FrameAwaiter

                synchronized(lock) {
                    clock.awaiters.remove(awaiter)
                    if (clock.awaiters.isEmpty()) {
                        clock.hasAwaiters.set(0)
                    }
                }
                return Unit
            }
            18 -> {
                // Removes the continuation from the holder's list while holding the holder's lock,
                // the same object guarding that list elsewhere.
                val holder = e as k_2
                val lock = holder.b
                val continuation = f as CancellableContinuation<*>

                synchronized(lock) {
                    (holder.c as ArrayList<Any?>).remove(continuation)
                }
                return Unit
            }
            19 -> {
                // Records why the coordinator closed, then moves it to ShutDown, both under its
                // state lock.
                val cause = argument as Throwable?
                val coordinator = e as ChangeCoordinator
                val lock = coordinator.stateLock
                val closeCause = f as Throwable?

                synchronized(lock) {
                    var result: Throwable? = null
                    // With no close cause the stored cause is null, even if a completion cause
                    // exists; otherwise the close cause is kept and a non-cancellation cause is
                    // attached as suppressed, so an IOException close cause with an
                    // IllegalStateException cause keeps the IOException and adds the other as
                    // suppressed.
                    if (closeCause != null) {
                        if (cause != null && cause !is CancellationException) {
                            closeCause.addSuppressed(cause)
                        }
                        result = closeCause
                    }
                    coordinator.closeCause = result
                    coordinator.state.moveTo(CoordinatorState.ShutDown)
                }
                return Unit
            }
            20 -> {
                (e as StateRecorder).record(argument)

                // The value is recorded before the optional observer hears of it, so the observer
                // runs after the recorder has it.
                val observer = f as ValueObserver?
                observer?.onValue(argument)

                return Unit
            }
            21 -> {
                // Adds the item and marks the group running, then returns a RemovalHandle of kind
                // 0 that holds the group and item.
                val group = e as TransitionGroup
                val item = f as TransitionItem

                group.items.add(item)
                group.running.value = true
                return RemovalHandle(0, group, item)
            }
            22 -> {
                // UNDISPATCHED starts the watcher at once on the current thread, up to its first
                // suspension; the launched job is not returned, only an empty handle.
                val scope = e as CoroutineScope
                val start = CoroutineStart.UNDISPATCHED
                val state = f as TransitionState
                scope.launch(start = start, block = StateWatcher(state, null) as suspend CoroutineScope.() -> Unit)
                return EmptyHandle()
            }
            23 -> {
                // Adds the child to the state without touching any running flag, and returns a
                // RemovalHandle of kind 1.
                val state = e as TransitionState
                val child = f as ChildTransition

                state.children.add(child)
                return RemovalHandle(1, state, child)
            }
            24 -> {
                val event = argument as MotionEvent
                val filter = f as TouchInteropFilter

                // actionMasked 0 is ACTION_DOWN: only the down event's result from the filter
                // decides whether the rest of the gesture is dispatched, and later events call the
                // filter with the result ignored.
                if (event.actionMasked == 0) {
                    val state = e as RenderState
                    state.dispatchMode = if (filter.onTouchEvent.invoke(event) as Boolean) {
                        DispatchMode.Dispatching
                    } else {
                        DispatchMode.NotDispatching
                    }
                } else {
                    filter.onTouchEvent.invoke(event)
                }
                return Unit
            }
            25 -> {
                val scope = argument as ContentScope
                // Draws the content first, then fills the outline's path on top of it with the
                // captured brush.
                scope.drawContent()
                DrawingScope.drawPath(scope, (e as PathOutline).path, f as FillBrush, 0.0f, null, 60)
                return Unit
            }
            26 -> {
                val scope = argument as ContentScope
                // Same as branch 25, but fills a path that is captured directly rather than read
                // from an outline.
                scope.drawContent()
                DrawingScope.drawPath(scope, e as GraphicsPath, f as FillBrush, 0.0f, null, 60)
                return Unit
            }
            27 -> {
                (e as TaskList).remove(f as Task)
                return Unit
            }
            28 -> {
                (e as EventSink).queue.post(f as GestureEvent)
                return Unit
            }
            else -> {
                // Handles branch 29 and any other number: it ends a drag by working out the fling
                // velocity and reporting it.
                val change = argument as PointerChange
                val tracker = e as PointerVelocityTracker
                val yTracker = tracker.yTracker
                val xTracker = tracker.xTracker
                // The final change is added to the tracker before the velocity is computed, so the
                // release position counts.
                TrackerUtils.addChange(tracker, change)
                val dragNode = f as DragNode
                val maxFling = (NodeLocals.readLocal(dragNode, Locals.viewConfiguration) as ViewConfig).maxFlingVelocity()
                val maximumVelocity = Packing.packFloats(maxFling, maxFling)
                // Both axes use the same maximum fling, so this fails only when that value is
                // zero, negative or NaN.
                if (!(VelocityValue.x(maximumVelocity) > 0.0f) || !(VelocityValue.y(maximumVelocity) > 0.0f)) {
                    Packing.throwIllegalArgument(
                        "maximumVelocity should be a positive value. You specified=" +
                            VelocityValue.format(maximumVelocity)
                    )
                }
                // With a maximum fling of 8000 each axis is computed against 8000; for example x
                // 2500 and y -1200.
                val velocity = Packing.packFloats(
                    xTracker.calculateVelocity(VelocityValue.x(maximumVelocity)),
                    yTracker.calculateVelocity(VelocityValue.y(maximumVelocity))
                )
                (xTracker.samples as Array<Sample?>).fill(null)
                xTracker.index = 0
                (yTracker.samples as Array<Sample?>).fill(null)
                yTracker.index = 0
                tracker.lastTimestamp = 0L

                val events = dragNode.events
                if (events != null) {
                    val dragStart = DragEvents.start
                    // NaN components are replaced by 0 before sending, so a NaN x with a y of 1200
                    // becomes DragEnd(0, 1200).
                    val finalVelocity = Packing.packFloats(
                        if (VelocityValue.x(velocity).isNaN()) 0.0f else VelocityValue.x(velocity),
                        if (!VelocityValue.y(velocity).isNaN()) VelocityValue.y(velocity) else 0.0f
                    )
                    // trySend does not suspend, and its result is ignored, so a full or closed
                    // channel drops the event.
                    events.trySend(DragEnd(finalVelocity))
                }
                return Unit
            }
        }
    }
}
