// Stand-in for MapLibre's style layers (see ../../maps/MapView.kt): a layer keeps its source and
// the properties it is given, as names and values.
package org.maplibre.android.style.layers

import org.maplibre.android.style.expressions.Expression

class PropertyValue<T>(val name: String, val value: T)

abstract class Layer(val id: String, val sourceId: String) {
    /**
     * Properties are only kept here by name, and a later value replaces an earlier one. The real
     * MapLibre layer hands them to its native renderer.
     */
    val properties = mutableMapOf<String, Any?>()

    protected fun set(values: Array<out PropertyValue<*>>) = values.forEach { properties[it.name] = it.value }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { set(values) }
}

class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { set(values) }
}

class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { set(values) }
}

object PropertyFactory {
    @JvmStatic fun lineColor(value: Expression) = PropertyValue("line-color", value)
    @JvmStatic fun lineColor(value: String) = PropertyValue("line-color", value)
    @JvmStatic fun lineWidth(value: Float) = PropertyValue("line-width", value)
    @JvmStatic fun circleColor(value: Expression) = PropertyValue("circle-color", value)
    @JvmStatic fun circleColor(value: String) = PropertyValue("circle-color", value)
    @JvmStatic fun circleRadius(value: Float) = PropertyValue("circle-radius", value)
    @JvmStatic fun textField(value: String) = PropertyValue("text-field", value)
    @JvmStatic fun textRotate(value: Expression) = PropertyValue("text-rotate", value)
}
