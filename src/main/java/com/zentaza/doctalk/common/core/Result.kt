package com.zentaza.doctalk.common.core

/**
 * Acts as the output boundary between the View and ViewModel.
 *
 * The results of business logic are returned through this class in ViewModels.
 */
open class Result
