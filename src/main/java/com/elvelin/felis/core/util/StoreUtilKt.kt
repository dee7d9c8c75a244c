package com.elvelin.felis.core.util
