/*
 * Implements one suspendable two-argument lambda class that holds thirty separate coroutine
 * bodies, picked by caseId. The bodies include pointer and gesture loops, event collectors, a
 * store message handler, a guarded preference edit, a popup position tracker, a bring-into-view
 * request, a counted channel consumer and a refresh reset animation. A caller builds an instance
 * with its captured objects. invoke then has create make a fresh copy bound to the receiver and
 * continuation, and runs invokeSuspend on that copy with a successful Unit result. invokeSuspend
 * is a resumable state machine. The fields lifecycle and charSequence carry captures, the
 * receiver, and values that must survive a suspension.
 */
package androidx.lifecycle

import access.StoreEdits
import android.view.View
import androidx.fragment.app.f0_2
import androidx.fragment.app.n_2
import androidx.room.c_2
import animation.Animator
import animation.MotionSpec
import callbacks.MergedCallback
import channels.MessageChannel
import channels.ProducerChannel
import com.google.firebase.messaging.a0_2
import composition.FrameClocks
import composition.RecomposeLoop
import composition.StateCollector
import composition.StateValue
import composition.ValueHolder
import controls.ControlState
import controls.DeltaCallback
import controls.DragTarget
import controls.PressHandler
import controls.TapHandler
import coroutines.Scope
import coroutines.Scopes
import coroutines.SuspendWaiter
import counters.Counter
import drag.DragNode
import editing.AnimatedState
import editing.EditorState
import flows.FlowOps
import flows.SharedEvents
import flows.StateStream
import flows.ValueStream
import gestureloop.GestureLoop
import gestures.CancelHandler
import gestures.DragEndCallback
import gestures.DragLoop
import gestures.DraggableNode
import gestures.TapDetector
import handles.HandleState
import interaction.BeginEvent
import interaction.FinishEvent
import interaction.InteractionChannel
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import migration.Migrations
import nodes.ModifierNode
import nodetree.NodeTree
import platform.FocusTracker
import platform.InputHost
import platform.InputSession
import platform.ScaleKeys
import platform.ViewCompositions
import pointer.PointerScope
import popup.FrameAction
import popup.PopupLayout
import prefdata.PreferenceMap
import preferences.PreferenceStore
import preferences.ScopeBlock
import pressing.PressGesture
import pressing.PressNode
import refresh.RefreshState
import relocation.DefaultResponder
import relocation.RelocationNode
import relocation.RelocationResponder
import scroll.ScrollTarget
import scroll.TapAction
import sources.EventSource
import storage.DataHolder
import storage.ForwardingCollector
import storage.InitScope
import storage.StatePredicate
import storage.StoreCore
import storage.StoreMessage
import textfield.DragCallback
import textfield.EventCollector
import textfield.FieldState
import textfield.HandleGesture
import textfield.PointerBlock
import textfield.TapCallback
import textinput.ActiveSession
import velocity.VelocityRecorder

/**
 * Suspend block shared by several call sites; [caseId] selects which body runs,
 * [lifecycle] holds the captured object and [charSequence] the receiver or second capture.
 */
@Suppress("UNCHECKED_CAST")
class j0_2 : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine. 0 means the body has not started, and 1 (or 2 in case 11)
     * means it is resuming after that suspending call. Any other value makes invokeSuspend throw
     * IllegalStateException. Each branch sets it just before the call that may suspend.
     */
    var label: Int = 0
    /**
     * Fixed at construction and read by create, invoke and invokeSuspend to pick the same branch.
     * Values 0 through 28 have their own branches, and any other value falls to the last branch,
     * which create rebuilds with caseId 29.
     */
    val caseId: Int
    /**
     * First captured object, cast to a different type in each branch (a block, a node, a state
     * holder, a list, a Runnable and so on). A cast that does not match the caseId fails with
     * ClassCastException when that branch runs.
     */
    val lifecycle: Any?
    var charSequence: Any? = null

    /**
     * Used for branches whose receiver arrives later. create sets charSequence to the receiver
     * passed to it, so charSequence stays null until then.
     */
    constructor(lifecycle: Any?, completion: Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.lifecycle = lifecycle
    }

    /**
     * Used for branches with two captures. charSequence is fixed here, and create ignores the
     * receiver value for these cases.
     */
    constructor(charSequence: Any?, lifecycle: Any?, completion: Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.charSequence = charSequence
        this.lifecycle = lifecycle
    }

    /**
     * Only path to case 9. The block is stored in charSequence and the DataHolder in lifecycle,
     * and invokeSuspend later calls the block with the holder's value.
     */
    constructor(block: Function2<Any?, Any?, Any?>?, holder: DataHolder?, completion: Continuation<Any?>?) : super(2, completion) {
        this.caseId = 9
        this.charSequence = block as SuspendLambda?
        this.lifecycle = holder
    }

    /**
     * Builds the instance that actually runs, so a single captured template can be started many
     * times without sharing label or saved state between runs. The completion is cast unchecked to
     * Continuation<Any?>.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        // Cases 0–3, 5–8, 10, 15–18, 20, 22, 27 and 28 copy lifecycle and store the incoming value
        // in charSequence. Cases 4, 9, 11–14, 19, 21, 23–26 and the last branch copy their
        // captures and drop the value.
        when (caseId) {
            0 -> {
                // For example, invoking a case-0 template with scope S gives a new instance whose
                // lifecycle is the same Function2 and whose charSequence is S. invokeSuspend then
                // calls that function with S.
                val block = j0_2(lifecycle as Function2<*, *, *>?, continuation, 0)
                block.charSequence = value
                return block
            }
            1 -> {
                val block = j0_2(lifecycle as Function1<*, *>?, continuation, 1)
                block.charSequence = value
                return block
            }
            2 -> {
                val block = j0_2(lifecycle as ScrollTarget?, continuation, 2)
                block.charSequence = value
                return block
            }
            3 -> {
                val block = j0_2(lifecycle as EditorState?, continuation, 3)
                block.charSequence = value
                return block
            }
            // The AnimatedState and MotionSpec captured at construction are carried over
            // unchanged. The scope passed to create is not kept.
            4 -> return j0_2(charSequence as AnimatedState?, lifecycle as MotionSpec?, continuation, 4)
            5 -> {
                val block = j0_2(lifecycle as DragTarget?, continuation, 5)
                block.charSequence = value
                return block
            }
            6 -> {
                val block = j0_2(lifecycle as Function0<*>?, continuation, 6)
                block.charSequence = value
                return block
            }
            7 -> {
                val block = j0_2(lifecycle as ControlState?, continuation, 7)
                block.charSequence = value
                return block
            }
            8 -> {
                val block = j0_2(lifecycle as List<*>?, continuation, 8)
                block.charSequence = value
                return block
            }
            // The block is cast back to Function2 for the constructor, which re-casts it to
            // SuspendLambda. The DataHolder is shared by reference, not copied.
            9 -> return j0_2(
                (charSequence as SuspendLambda?) as Function2<Any?, Any?, Any?>?,
                lifecycle as DataHolder?,
                continuation
            )
            10 -> {
                val block = j0_2(lifecycle as StoreCore?, continuation, 10)
                block.charSequence = value
                return block
            }
            // charSequence is left null here because case 11 uses it only as scratch space to hold
            // the current block across a receive suspension.
            11 -> return j0_2(lifecycle as a0_2?, continuation, 11)
            // Cases 12, 13, 14 and 19 differ only in the second capture. The stream or channel
            // always sits in charSequence and the holder or event in lifecycle.
            12 -> return j0_2(charSequence as ValueStream?, lifecycle as ValueHolder?, continuation, 12)
            13 -> return j0_2(charSequence as InteractionChannel?, lifecycle as BeginEvent?, continuation, 13)
            14 -> return j0_2(charSequence as InteractionChannel?, lifecycle as FinishEvent?, continuation, 14)
            15 -> {
                val block = j0_2(lifecycle as PressNode?, continuation, 15)
                block.charSequence = value
                return block
            }
            16 -> {
                val block = j0_2(lifecycle as PressGesture?, continuation, 16)
                block.charSequence = value
                return block
            }
            17 -> {
                val block = j0_2(lifecycle as DragNode?, continuation, 17)
                block.charSequence = value
                return block
            }
            18 -> {
                val block = j0_2(lifecycle as DraggableNode?, continuation, 18)
                block.charSequence = value
                return block
            }
            19 -> return j0_2(charSequence as InteractionChannel?, lifecycle as StateValue?, continuation, 19)
            20 -> {
                val block = j0_2(lifecycle as PopupLayout?, continuation, 20)
                block.charSequence = value
                return block
            }
            21 -> return j0_2(charSequence as PreferenceStore?, lifecycle as Function1<*, *>?, continuation, 21)
            22 -> {
                val block = j0_2(lifecycle as InputHost?, continuation, 22)
                block.charSequence = value
                return block
            }
            23 -> return j0_2(charSequence as RecomposeLoop?, lifecycle as View?, continuation, 23)
            24 -> return j0_2(charSequence as StateStream?, lifecycle as FocusTracker?, continuation, 24)
            25 -> return j0_2(charSequence as RelocationNode?, lifecycle as n_2?, continuation, 25)
            26 -> return j0_2(charSequence as PointerScope?, lifecycle as FieldState?, continuation, 26)
            27 -> {
                val block = j0_2(lifecycle as EventSource?, continuation, 27)
                block.charSequence = value
                return block
            }
            28 -> {
                val block = j0_2(lifecycle as HandleState?, continuation, 28)
                block.charSequence = value
                return block
            }
            else -> return j0_2(charSequence as RefreshState?, lifecycle as Runnable?, continuation, 29)
        }
    }

    /**
     * Each branch casts p1 to the receiver type that branch expects (Scope, PointerScope,
     * InitScope, StoreMessage, InputSession or ProducerChannel), creates a fresh copy and starts
     * it. The return is either the body's result or COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (caseId) {
            // Starting with Result.success(Unit) sends the fresh copy, whose label is 0, down the
            // start path of its branch.
            0 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            1 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            2 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            3 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            4 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            5 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            6 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            7 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            8 -> (create(p1 as InitScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            9 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            10 -> (create(p1 as StoreMessage?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            11 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            12 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            13 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            14 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            15 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            16 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            17 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            18 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            19 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            20 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            21 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            22 -> (create(p1 as InputSession?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            23 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            24 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            25 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            26 -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            27 -> (create(p1 as ProducerChannel?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            28 -> (create(p1 as PointerScope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
            else -> (create(p1 as Scope?, p2 as Continuation<*>) as j0_2).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * Every branch follows one pattern. With label 0 it checks the incoming result, reads its
     * captures, sets label and makes the suspending call, returning COROUTINE_SUSPENDED if that
     * call suspended. With a nonzero label it only rethrows any failure and continues after the
     * call.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            // Runs the captured suspend block with the receiver scope as its receiver, so this
            // instance acts as a thin wrapper whose completion is the caller's continuation.
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        // Reached only if label holds a value this branch never sets, meaning the
                        // continuation was resumed without going through invoke.
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as Scope?
                    val block = lifecycle as Function2<Any?, Any?, Any?>
                    // label is set before the call so that, if the block suspends and later
                    // resumes this continuation, the resume skips straight to the Unit return
                    // instead of calling the block a second time.
                    label = 1
                    if (block.invoke(scope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Waits for pointer events on the receiver scope. The captured function is wrapped in
            // PointerBlock with variant 0, which decides how awaitEvents drives it.
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope
                    // The null argument leaves PointerBlock without a continuation of its own. The
                    // trailing number selects the PointerBlock variant and is passed through as
                    // given.
                    val block = PointerBlock(lifecycle as Function1<*, *>?, null, 0)
                    label = 1
                    if (scope.awaitEvents(block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Runs a ScopeBlock that pairs the pointer scope with the captured ScrollTarget inside
            // Scopes.runScoped.
            2 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val done = Unit
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val target = lifecycle as ScrollTarget?
                    label = 1
                    val outcome = Scopes.runScoped(ScopeBlock(scope, target, null, 1), this)
                    // Any non-suspended result of runScoped is replaced by Unit, so the branch
                    // always completes with Unit rather than forwarding the scoped block's value.
                    if ((if (outcome !== suspended) done else outcome) === suspended) {
                        return suspended
                    }
                }
                return done
            }
            // Collects every event from the editor's interaction stream until that collection
            // ends. Each event goes to an EventCollector that holds the editor and the receiver
            // scope.
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as Scope?
                    val editor = lifecycle as EditorState
                    val events = editor.interactions.events
                    // The scope is passed in so the collector can act in this coroutine's scope.
                    // The leading 2 selects the EventCollector variant.
                    val collector = EventCollector(2, editor, scope)
                    label = 1
                    if (SharedEvents.collectAll(events, collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Animates the captured animator to 0f with the captured MotionSpec, and returns Unit
            // when the animation call completes.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val animator = (charSequence as AnimatedState).animator as Animator?
                    val target: Float? = 0.0f
                    val spec = lifecycle as MotionSpec?
                    label = 1
                    // The null and 12 arguments are passed straight through to Animator.animateTo
                    // together with the target and spec.
                    if (Animator.animateTo(animator, target, spec, null, this, 12) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Repeats a gesture loop on the pointer scope, with the DragTarget wrapped as
            // PointerBlock variant 1.
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val block = PointerBlock(lifecycle as DragTarget?, null, 1)
                    label = 1
                    if (GestureLoop.repeat(scope, block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Detects taps on the pointer scope. There is no press handler, and the captured
            // Function0 is wrapped in TapCallback variant 2 as the tap callback.
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val callback = TapCallback(lifecycle as Function0<*>?, 2)
                    label = 1
                    if (TapDetector.detectTaps(scope, null, callback, this, 7) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Detects taps with both a press handler and a tap handler built on the same
            // ControlState, so both kinds of callback act on one shared control.
            7 -> {
                // Read before the label check, so the capture is cast even on resume, where it
                // goes unused.
                val control = lifecycle as ControlState?
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val pressHandler = PressHandler(control, null)
                    val tapHandler = TapHandler(control, 2)
                    label = 1
                    if (TapDetector.detectTaps(scope, pressHandler, tapHandler, this, 3) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Runs the captured list through Migrations.runAll with the initializer scope received
            // from create.
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val initScope = charSequence as InitScope?
                    val migrations = lifecycle as List<*>?
                    label = 1
                    if (Migrations.runAll(migrations, initScope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Unlike most branches, this one returns the block's actual result rather than Unit. A
            // direct result is returned at once, and a suspended run returns that result through
            // getOrThrow on resume.
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                var outcome: Any?
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                    // On resume the block's value arrives in result, and getOrThrow passes it up
                    // as this coroutine's result.
                    outcome = result.getOrThrow()
                } else {
                    result.throwOnFailure()
                    val block = charSequence as SuspendLambda
                    val value = (lifecycle as DataHolder).value
                    label = 1
                    // Only the DataHolder's value at start time is passed to the block. A later
                    // change to the holder does not reach this run.
                    outcome = (block as Function2<Any?, Any?, Any?>).invoke(value, this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Hands the received StoreMessage to StoreCore.handle for the captured core, and
            // completes with Unit once it is handled.
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val message = charSequence as StoreMessage?
                    val core = lifecycle as StoreCore?
                    label = 1
                    if (StoreCore.handle(core, message, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Consumes messages from the task's channel and passes each to the task's block until
            // the shared counter reaches zero. label 1 means suspended in receive, and label 2
            // means suspended in the block.
            11 -> {
                val task = lifecycle as a0_2
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        result.throwOnFailure()
                    } else {
                        // On resume from receive, the block saved in charSequence before
                        // suspending is the only reference this instance still has to it, and
                        // result holds the received message.
                        val block: Function2<Any?, Any?, Any?> = charSequence as j0_2
                        result.throwOnFailure()
                        // The saved block is cleared before it is invoked, so the slot holds
                        // nothing while the block runs.
                        charSequence = null
                        label = 2
                        if (block.invoke(result.getOrThrow(), this) === suspended) {
                            return suspended
                        }
                    }
                    // After each handled message the counter is decremented. Reaching 0 ends the
                    // consumer, and any other value loops back to receive the next message.
                    if (((task.g as Counter).remaining as AtomicInteger).decrementAndGet() == 0) {
                        return Unit
                    }
                } else {
                    result.throwOnFailure()
                    // Starting requires at least one pending message to be counted. A counter of 0
                    // or less fails with "Check failed." before anything is received.
                    if (((task.g as Counter).remaining as AtomicInteger).get() <= 0) {
                        throw IllegalStateException("Check failed.")
                    }
                }
                // Worked example: with remaining at 3, the loop receives and handles a message,
                // decrementAndGet returns 2, then 1, then 0, and the consumer returns Unit after
                // the third message. ensureActive stops it if the task's scope is cancelled
                // between messages.
                do {
                    Scopes.ensureActive((task.d as Scope).context())
                    val block: Function2<Any?, Any?, Any?> = task.e as j0_2
                    val channel = task.f as MessageChannel
                    // The block is saved before receive because on resume only fields survive. The
                    // case-1 path reads it back from charSequence.
                    charSequence = block
                    label = 1
                    val message = channel.receive(this)
                    if (message === suspended) {
                        return suspended
                    }
                    // Once receive returned at once, the saved block is no longer needed, and
                    // label moves to 2 for the block call.
                    charSequence = null
                    label = 2
                    if (block.invoke(message, this) === suspended) {
                        return suspended
                    }
                } while (((task.g as Counter).remaining as AtomicInteger).decrementAndGet() != 0)
                return Unit
            }
            // Collects the captured ValueStream, with each value handled by a StateCollector
            // (variant 1) bound to the ValueHolder.
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val stream = charSequence as ValueStream
                    val collector = StateCollector(lifecycle as ValueHolder?, 1)
                    label = 1
                    if (stream.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Emits the captured BeginEvent on the interaction channel, suspending if emit
            // suspends.
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val source = charSequence as InteractionChannel
                    val event = lifecycle as BeginEvent?
                    label = 1
                    if (source.emit(event, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Same as case 13 but emits a FinishEvent. The two cases are kept apart only by the
            // type of the event capture.
            14 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val source = charSequence as InteractionChannel
                    val event = lifecycle as FinishEvent?
                    label = 1
                    if (source.emit(event, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Delegates the whole pointer input handling to the PressNode, passing the receiver
            // scope.
            15 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val node = lifecycle as PressNode
                    label = 1
                    if (node.handleInput(scope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Repeats a gesture loop with the PressGesture wrapped as PointerBlock variant 3's
            // sibling, variant 2.
            16 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val block = PointerBlock(lifecycle as PressGesture?, null, 2)
                    label = 1
                    if (GestureLoop.repeat(scope, block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Repeats a gesture loop whose block wraps a MergedCallback bound to the DragNode. The
            // loop's own result is replaced by Unit.
            17 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val done = Unit
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val callback = MergedCallback(18, lifecycle as DragNode?)
                    label = 1
                    val outcome = GestureLoop.repeat(scope, PointerBlock(callback, null, 3), this)
                    if ((if (outcome !== suspended) done else outcome) === suspended) {
                        return suspended
                    }
                }
                return done
            }
            // Runs one DragLoop for the DraggableNode inside Scopes.runScoped. A new
            // VelocityRecorder is made for each run and shared by the start, drag and delta
            // callbacks, so velocity samples from one gesture stay in one recorder.
            18 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val velocity = VelocityRecorder()
                    val node = lifecycle as DraggableNode?
                    val startCallback = DragCallback(4, node, velocity)
                    val dragCallback = c_2(29, velocity, node)
                    // The end and cancel callbacks are the same class on the same node, told apart
                    // only by the trailing 0 and 1.
                    val endCallback = DragEndCallback(node, 0)
                    val cancelCallback = DragEndCallback(node, 1)
                    val deltaCallback = DeltaCallback(8, velocity, node)
                    val loop = DragLoop(node, scope, startCallback, dragCallback, endCallback, cancelCallback, deltaCallback, null)
                    label = 1
                    if (Scopes.runScoped(loop, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Collects all events from the interaction channel into an EventCollector variant 4.
            // Each run gets its own ArrayList together with the captured StateValue.
            19 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    // A fresh list is made on every run, so state collected by an earlier run is
                    // never seen by a later one.
                    val collected = ArrayList<Any?>()
                    val events = (charSequence as InteractionChannel).events
                    val collector = EventCollector(4, collected, lifecycle as StateValue?)
                    label = 1
                    if (SharedEvents.collectAll(events, collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Polls the popup's owner view once per frame while the scope is active, and
            // repositions the popup whenever the view's on-screen location has moved since the
            // last check.
            20 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val scope: Scope?
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume after a frame the scope is read back from charSequence, and the
                    // post-frame position check runs before the loop goes on.
                    scope = charSequence as Scope?
                    result.throwOnFailure()
                    val popup = lifecycle as PopupLayout
                    // lastLocation is both the saved position and the output buffer. x and y are
                    // copied out first because getLocationOnScreen overwrites the same array in
                    // place.
                    val location = popup.lastLocation
                    val x = location[0]
                    val y = location[1]
                    // Example: the saved position is [10, 20] and the view is now at [10, 25]. The
                    // array becomes [10, 25], y differs, and updatePosition is called. The array
                    // already holds the new position for the next frame.
                    popup.ownerView.getLocationOnScreen(location)
                    if (x != location[0] || y != location[1]) {
                        popup.updatePosition()
                    }
                } else {
                    result.throwOnFailure()
                    scope = charSequence as Scope?
                }
                // The loop ends, returning Unit, only when Scopes.isActive reports the scope
                // inactive. Between checks it suspends until the next frame.
                while (Scopes.isActive(scope)) {
                    val frameAction = FrameAction.INSTANCE
                    // The scope is stored before suspending so the resume path at label 1 can
                    // recover it.
                    charSequence = scope
                    label = 1
                    if (context[ScaleKeys.DURATION_SCALE] != null) {
                        throw ClassCastException()
                    }
                    if (FrameClocks.of(context).awaitFrame(frameAction, this) === suspended) {
                        return suspended
                    }
                    // Same comparison as on the resume path. It is reached when awaitFrame returns
                    // without suspending, and an unchanged location skips updatePosition.
                    val popup = lifecycle as PopupLayout
                    val location = popup.lastLocation
                    val x = location[0]
                    val y = location[1]
                    popup.ownerView.getLocationOnScreen(location)
                    if (x == location[0] && y == location[1]) {
                        continue
                    }
                    popup.updatePosition()
                }
                return Unit
            }
            21 -> {
                // Runs one preference edit under the store's editing flag, which guards against
                // nested edits. The flag is set before the update and cleared on every exit,
                // normal or thrown.
                val preferenceStore = charSequence as PreferenceStore
                val editing = preferenceStore.editing
                val suspended = COROUTINE_SUSPENDED
                val state = label
                var outcome: Any?
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        result.throwOnFailure()
                        outcome = result.getOrThrow()
                    } catch (e: Throwable) {
                        // A failed update resumes here, and the flag is reset so later edits are
                        // not refused.
                        editing.set(false)
                        throw e
                    }
                } else {
                    result.throwOnFailure()
                    // If the flag is already true, an edit is in progress in this store and this
                    // call fails at once without touching the flag.
                    val current = editing.get()
                    val active = true
                    if (current == active) {
                        throw IllegalStateException("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
                    }
                    // The flag is set only after the check passes, so a refused nested call leaves
                    // the outer edit's flag untouched.
                    editing.set(active)
                    try {
                        val store = preferenceStore.store
                        // The captured Function1 is wrapped as a transform for StoreEdits.update,
                        // which produces the updated preferences.
                        val transform = r_2(lifecycle as Function1<*, *>?, null, 4)
                        label = 1
                        outcome = StoreEdits.update(store, transform, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        editing.set(false)
                        throw e
                    }
                }
                val preferences: PreferenceMap?
                try {
                    preferences = outcome as PreferenceMap?
                } catch (e: Throwable) {
                    editing.set(false)
                    throw e
                }
                // Normal exit. The flag is cleared before returning the updated PreferenceMap,
                // whether the update finished directly or after a resume.
                editing.set(false)
                return preferences
            }
            // Starts the host's input service, records an ActiveSession, then suspends on a
            // SuspendWaiter whose cancel handler receives the session and host. If the wait
            // returns a value, or the coroutine is resumed normally, control reaches the throw of
            // f0_2 below.
            22 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    charSequence as InputSession?
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val session = charSequence as InputSession?
                    val host = lifecycle as InputHost
                    // The session is stored so it stays reachable from this instance while
                    // suspended.
                    charSequence = session
                    label = 1
                    // The waiter wraps the intercepted continuation of this instance, so it
                    // resumes this state machine directly, and prepare is called before any setup
                    // that might complete it.
                    val waiter = SuspendWaiter(1, this.intercepted())
                    waiter.prepare()
                    val controller = host.inputState
                    val service = controller.service
                    service.start()
                    val active = ActiveSession(controller, service)
                    // The session is published only after the service has started, so a reader of
                    // activeSession sees a started service.
                    controller.activeSession.set(active)
                    // The cancel handler is registered before awaiting, so cancelling during the
                    // wait runs it with the captured session and host.
                    waiter.onCancel(CancelHandler(10, session, host))
                    if (waiter.awaitResult() === suspended) {
                        return suspended
                    }
                }
                throw f0_2()
            }
            // Waits until the loop's state satisfies StatePredicate variant 2, then clears the
            // view's tag if the view still maps to this loop. The clearing runs whether the wait
            // finished normally or with a failure.
            23 -> {
                val loop = charSequence as RecomposeLoop
                val view = lifecycle as View
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val done = Unit
                // Holds a failure from either the start or resume path so the tag cleanup below
                // runs first, and the failure is rethrown afterwards.
                var error: Throwable? = null
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        result.throwOnFailure()
                    } catch (e: Throwable) {
                        // A failure delivered on resume is captured here instead of propagating,
                        // which keeps the cleanup on the failure path.
                        error = e
                    }
                } else {
                    result.throwOnFailure()
                    try {
                        label = 1
                        val outcome = FlowOps.first(loop.state, StatePredicate(2, 1, null), this)
                        if ((if (outcome !== suspended) done else outcome) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                // Clear the view's composition tag once the loop is done, also on failure.
                if (ViewCompositions.findContext(view) === loop) {
                    // Only cleared when the composition found on the view is this same loop, so a
                    // loop that has since been replaced is not affected.
                    view.setTag(2131165224, null)
                }
                if (error != null) {
                    throw error
                }
                return done
            }
            // Forwards every value of the StateStream to the FocusTracker through a
            // ForwardingCollector variant 1. If collection ever returns, the branch ends by
            // throwing f0_2 rather than returning.
            24 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val stream: ValueStream = charSequence as StateStream
                    val collector = ForwardingCollector(1, lifecycle as FocusTracker?)
                    label = 1
                    if (stream.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                throw f0_2()
            }
            // Asks the nearest relocation responder to bring the captured bounds into view. It
            // does nothing when the node is detached, and uses a DefaultResponder on this node
            // when no ancestor responder is found.
            25 -> {
                val node: ModifierNode = charSequence as RelocationNode
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    // When the outer node is detached nothing is done and the branch returns Unit
                    // without suspending.
                    if (node.attached) {
                        val responder: RelocationResponder?
                        if (!node.node.attached) {
                            responder = null
                        } else {
                            // The search starts from this node and looks for an ancestor
                            // registered under RelocationNode.KEY.
                            var found = NodeTree.findAncestor(node, RelocationNode.KEY) as RelocationResponder?
                            if (found == null) {
                                found = DefaultResponder(node)
                            }
                            responder = found
                        }
                        if (responder != null) {
                            val coordinator = NodeTree.requireCoordinator(node)
                            val bounds = lifecycle as n_2?
                            label = 1
                            // The coordinator is required from the node, and the bounds come from
                            // lifecycle, which may be null and is passed through as is.
                            if (responder.bringIntoView(coordinator, bounds, this) === suspended) {
                                return suspended
                            }
                        }
                    }
                }
                return Unit
            }
            // Detects taps on the pointer scope with no press handler, and a TapAction variant 1
            // on the FieldState as the tap action.
            26 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val action = TapAction(lifecycle as FieldState?, 1)
                    label = 1
                    if (TapDetector.detectTaps(scope, null, action, this, 7) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Collects the captured EventSource and forwards each item into the producer channel
            // received from create, through a ForwardingCollector variant 2.
            27 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val producer = charSequence as ProducerChannel?
                    val source = lifecycle as EventSource
                    val collector = ForwardingCollector(2, producer)
                    label = 1
                    if (source.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Repeats a gesture loop driven by a HandleGesture for the captured HandleState.
            28 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = charSequence as PointerScope?
                    val gesture = HandleGesture(lifecycle as HandleState?, null)
                    label = 1
                    if (GestureLoop.repeat(scope, gesture, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                // Animates the refresh offset back to zero, then hides the indicator and runs the
                // captured Runnable. If the animation fails, throwOnFailure rethrows and both
                // steps are skipped.
                val refresh = charSequence as RefreshState
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val done = Unit
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val offset = refresh.offset
                    label = 1
                    // The delta is the negative of the current position. For example, a position
                    // of 120 gives animateBy(-120f), ending at 0. A position of 0 asks for a
                    // zero-length animation.
                    val outcome = offset.animateBy(0.0f - offset.position, this)
                    if ((if (outcome !== suspended) done else outcome) === suspended) {
                        return suspended
                    }
                }
                // Runs only after the animation finished, either directly or through a successful
                // resume, so the indicator is hidden only once the offset has returned to zero.
                refresh.indicator.visible.setValue(false)
                (lifecycle as Runnable).run()
                return done
            }
        }
    }
}
