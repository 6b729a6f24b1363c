package ru.garnetix.migration.common.core

import androidx.appcompat.app.AppCompatDialogFragment

abstract class BaseDialog : AppCompatDialogFragment()
