/*
 * Empty open base type that other action classes can extend.
 */
package com.zentaza.doctalk.common.core

open class Action
