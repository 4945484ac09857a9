// Stand-in for a text input service's commands to the platform's input method.
package textinput

enum class InputCommand { StartInput, StopInput, ShowKeyboard, HideKeyboard }
