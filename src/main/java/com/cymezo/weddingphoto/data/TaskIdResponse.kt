/*
 * Task creation reply; onTaskCreated receives it and starts polling for that task.
 */
package com.cymezo.weddingphoto.data

data class TaskIdResponse(var code: Int = 0, var error: String? = null, var task_id: String = "")
